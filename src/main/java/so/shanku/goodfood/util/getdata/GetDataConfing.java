/*
 * Server endpoint table. Each Action_ constant is a path appended to the base address ip. The
 * matching Key_ constant names the single form field that carries that call's argument, typically
 * the JSON built by GetDataQueue.setParamsNoJson. Paths fall under ProudctWebService,
 * UserWebService, ProudctCategroyWebService, ShoppingCartWebService and StoreWebService. Actions
 * with no Key_ are sent without a named argument. Several keys share one value, so the field name
 * alone does not identify the call.
 */
package so.shanku.goodfood.util.getdata;

public class GetDataConfing {
	public static boolean isDebug = false;
	/**
	 * Read once, when the class loads, from the system property goodfood.server, with a built-in
	 * default. Because the field is final, setting the property later has no effect.
	 */
	public static final String ip = System.getProperty("goodfood.server", "http://backend.example");
	/**
	 * Unlike the Action_ paths, this is a complete address and is not joined with ip.
	 */
	public static final String consultIp = "http://www.haosou.com/?src=zh";
	
	/**
	 * Every path begins with this slash, so ip must not end with one or requests get a double
	 * slash.
	 */
	public static final String Action_Basic = "/";
	/**
	 * Path HelloWorld on the product service; no key is defined for it.
	 */
	public static final String Action_helloWorld = Action_Basic
			+ "ProudctWebService.asmx/HelloWorld";
	
	/** 首页广告 */
	public static final String Action_mainContentList = Action_Basic
			+ "ProudctWebService.asmx/GetAdContentList";
	
	/** 首页-其他分区商品列表 */
	public static final String Action_mainContentByPlateInfoIdList = Action_Basic
			+ "ProudctWebService.asmx/GetAdContentByPlateInfoIdList";
	/**
	 * Form field name for GetAdContentByPlateInfoIdList; no other key here has this value.
	 */
	public static final String Key_mainContentByPlateInfoIdList = "addPlateInfoId";

	/** 首页-市直通菜单 */
	public static final String Action_mainGetAdContentByplateinfo = Action_Basic
			+ "ProudctWebService.asmx/GetAdContentByplateinfo";
	/**
	 * Same modifiers as the other constants in a different order; names the field for
	 * GetAdContentByplateinfo.
	 */
	public final static String Key_mainGetAdContentByplateinfo = "PlateKey";
	
	/** 商品列表 */
	public static final String Action_proudctList = Action_Basic
			+ "ProudctWebService.asmx/GetProductList";

	/** 获取新鲜水果，或新鲜猪肉，或新鲜牛羊，或粮油干菜（入参）数组 */
	public static final String Key_proudctList = "conditions";

	/** 商品详情 根据ID */
	public static final String Action_proudctInfoById = Action_Basic
			+ "ProudctWebService.asmx/GetProductById";

	/** 商品详情 根据ID */
	public static final String Key_proudctInfoById = "productId";

	/** 查询商品详情页评论 */
	public static final String Action_proudctCommentByProId = Action_Basic
			+ "ProudctWebService.asmx/GetProCommentByProId";
	
	/** 查询商品详情页评论 */
	public static final String Key_proudctCommentByProId = "productId";

	/** 获取商品详情 */
	public static final String Action_proudctInfoByByproidandSpec = Action_Basic
			+ "ProudctWebService.asmx/GetProductByproidandSpec";

	/** 获取商品详情 入参 */
	public static final String Key_proudctInfoByByproidandSpec = "ProIdandSpec";

	/**
	 * Path SendRegisterCode on the user service, sent with the userInfo field below.
	 */
	public static final String Action_userRegSendCode = Action_Basic
			+ "UserWebService.asmx/SendRegisterCode";
	/**
	 * userInfo is the field most user-service calls in this table use. A queue whose Params_key is
	 * this value wraps all its other entries into one JSON string under it.
	 */
	public static final String Key_userRegSendCode = "userInfo";

	/** 注册 */
	public static final String Action_userReg = Action_Basic
			+ "UserWebService.asmx/CheckRegister";
	/** 注册 */
	public static final String Key_userReg = "userInfo";

	/** 登陆 */
	public static final String Action_userLogin = Action_Basic
			+ "UserWebService.asmx/CheckLogin";

	/** 登陆 */
	public static final String Key_userLogin = "userInfo";

	/** 获取省 */
	public static final String Action_userGetProvince = Action_Basic
			+ "UserWebService.asmx/GetProvince";

	/** 获取市 */
	public static final String Action_userGetCityByProvinceID = Action_Basic
			+ "UserWebService.asmx/GetCityByProvinceID";

	/** 获取市 */
	public static final String Key_userGetCityByProvinceID = "ProvinceID";

	/** 获取区 */
	public static final String Action_userGetDistrictByCityID = Action_Basic
			+ "UserWebService.asmx/GetDistrictByCityID";

	/** 获取区 */
	public static final String Key_userGetDistrictByCityID = "CityID";

	/** 获取用户信息 */
	public static final String Action_userGetUserInfoByuserName = Action_Basic
			+ "UserWebService.asmx/GetUserInfoByuserName";

	/** 获取用户信息 */
	public static final String Key_userGetUserInfoByuserName = "userInfo";

	/** 获取用户关注的店铺 */
	public static final String Action_userGetUserAttentionByUsername = Action_Basic
			+ "UserWebService.asmx/GetUserAttentionByUsername";

	/** 获取用户关注的店铺 */
	public static final String Key_userGetUserAttentionByUsername = "userInfo";

	/**
	 * SendMessage and SendMessagePhone below are separate paths that both take the userInfo field.
	 */
	public static final String Action_userSendMessage = Action_Basic
			+ "UserWebService.asmx/SendMessage";

	public static final String Key_userSendMessage = "userInfo";

	public static final String Action_userSendMessagePhone = Action_Basic
			+ "UserWebService.asmx/SendMessagePhone";

	public static final String Key_userSendMessagePhone = "userInfo";

	/**
	 * Path YanzhengCode, posted with the userInfo field declared next.
	 */
	public static final String Action_userYanzhengCode = Action_Basic
			+ "UserWebService.asmx/YanzhengCode";

	public static final String Key_userYanzhengCode = "userInfo";

	/**
	 * Path UpdateUserPassword; its argument also goes in userInfo.
	 */
	public static final String Action_userUpdateUserPassword = Action_Basic
			+ "UserWebService.asmx/UpdateUserPassword";

	public static final String Key_userUpdateUserPassword = "userInfo";

	/**
	 * Its key, Key_userUpdateUserInfo, is declared after the header-picture pair below rather than
	 * next to it.
	 */
	public static final String Action_userUpdateUserInfo = Action_Basic
			+ "UserWebService.asmx/UpdateUserInfo";

	public static final String Action_userUpdateHeaderPic = Action_Basic
			+ "UserWebService.asmx/UpdateUserHeaderPic";
	/**
	 * Header picture uploads use their own field, userHeaderPic, instead of userInfo.
	 */
	public static final String Key_userUpdateHeaderPic = "userHeaderPic";

	/**
	 * Declared apart from its Action_ path; its value is userInfo, like most user-service keys.
	 */
	public static final String Key_userUpdateUserInfo = "userInfo";

	/** 添加用户关注的店铺 */
	public static final String Action_productAddUserAttention = Action_Basic
			+ "UserWebService.asmx/AddUserAttention";
	/** 添加用户关注的店铺 */
	public static final String Key_productAddUserAttention = "userInfo";

	/** 获取全部菜品分类的一层接口 */
	public static final String Action_proudctCategroyListOneLayer = Action_Basic
			+ "ProudctCategroyWebService.asmx/GetProudctCategroyListOneLayer";

	/** 获取全部菜品分类接口 */
	public static final String Action_proudctCategroyList = Action_Basic
			+ "ProudctCategroyWebService.asmx/GetProudctCategroyList";

	/** 查询商品评价 */
	public static final String Action_proudctCommentList = Action_Basic
			+ "ProudctWebService.asmx/GetProductCommentList";

	/**
	 * Same value productId as Key_proudctInfoById and Key_proudctCommentByProId, although
	 * GetProductCommentList and GetProCommentByProId are different paths.
	 */
	public static final String Key_proudctCommentList = "productId";

	/** 查询某个用户的商品评论 */
	public static final String Action_useProductCommentByusername = Action_Basic
			+ "ProudctWebService.asmx/GetProductCommentByusername";

	/**
	 * Pairs with Action_useProductCommentByusername above; the two constant names differ in their
	 * prefix, so search for both spellings.
	 */
	public static final String Key_userProductCommentByusername = "productcomment";

	/** 发表商品评论 */
	public static final String Action_proudctAddCommentByProId = Action_Basic
			+ "ProudctWebService.asmx/AddProductComment";
	/** 发表商品评论 */
	public static final String Key_proudctAddCommentByProId = "addproComment";

	/** 忘记登录密码提交手机号码 */
	public static final String Action_userSumitForgetphone = Action_Basic
			+ "UserWebService.asmx/SumitForgetphone";

	/** 忘记登录密码提交手机号码 */
	public static final String Key_userSumitForgetphone = "userInfo";

	/** 提交密码，该接口在忘记密码获取手机验证成功后调用(传入的参数) */
	public static final String Action_userUpdatapwdphone = Action_Basic
			+ "UserWebService.asmx/SubmitPassWrod";

	/** 提交密码，该接口在忘记密码获取手机验证成功后调用(传入的参数) */
	public static final String Key_userUpdatapwdphone = "userInfo";

	/**
	 * Path UpdatepasswordByphotoanduserName, one of several password paths here alongside
	 * UpdateUserPassword and SubmitPassWrod.
	 */
	public static final String Action_userUpdatepasswordByphotoanduserName = Action_Basic
			+ "UserWebService.asmx/UpdatepasswordByphotoanduserName";

	/**
	 * Uses userInfo too, like the other password-change and recovery keys.
	 */
	public static final String Key_userUpdatepasswordByphotoanduserName = "userInfo";

	/** 验证“忘记密码”手机号码，并发送、验证码 */
	public static final String Action_userUppasswordsendphone = Action_Basic
			+ "UserWebService.asmx/SendMessagePasswrod";
	/** 验证“忘记密码”手机号码，并发送、验证码 */
	public static final String Key_userUppasswordsendphone = "userInfo";

	/** 清除收货地址默认，选择修改用户收货地址时 */
	public static final String Action_userUpdateAddressById = Action_Basic
			+ "UserWebService.asmx/UpdateAddressById";

	/** 清除收货地址默认，选择修改用户收货地址时(传入的参数) */
	public static final String Key_userUpdateAddressById = "updateadresbyid";

	/** 添加收货地址 */
	public static final String Action_userInserAddress = Action_Basic
			+ "UserWebService.asmx/InserAddressById";
	/** 添加收货地址 */
	public static final String Key_userInserAddress = "inseradres";

	/** 查询收货地址详情 */
	public static final String Action_userAddressById = Action_Basic
			+ "UserWebService.asmx/GetAddressById";
	/** 查询收货地址详情 */
	public static final String Key_userAddressById = "addressbyid";

	/** 查询当前客户的所有收货地址 */
	public static final String Action_userAddresslistByUsername = Action_Basic
			+ "UserWebService.asmx/GetAddresslistByUsername";
	/** 查询当前客户的所有收货地址 */
	public static final String Key_userAddresslistByUsername = "addressbyuserid";

	/** 提交反馈内容 */
	public static final String Action_userFeedBack = Action_Basic
			+ "UserWebService.asmx/AddUserOpinion";

	/** 提交反馈内容 */
	public static final String Key_userFeedBack = "userOpinion";

	/** 删除用户关注店铺 */
	public static final String Action_userDeleteUserAttentionById = Action_Basic
			+ "UserWebService.asmx/DeleteUserAttentionById";

	/** 删除用户关注店铺 */
	public static final String Key_userDeleteUserAttentionById = "userAttention";

	/** 删除地址 */
	public static final String Action_userDeleteAddressById = Action_Basic
			+ "UserWebService.asmx/DeleteAddressById";

	/** 删除地址 */
	public static final String Key_userDeleteAddressById = "addressId";

	/** 自动更新地址 */
	public static final String Action_selectAppVersionInfo = Action_Basic
			+ "UserWebService.asmx/SelectAppVersionInfo";

	/** APP介绍 */
	public static final String Action_userSelectAppAbout = Action_Basic
			+ "UserWebService.asmx/SelectAppAbout";

	/** 查询用户所选城市相关信息 */
	public static final String Action_getUrl = Action_Basic
			+ "UserWebService.asmx/getUrl";

	/** 查询用户积分、现金账户、真实姓名 */
	public static final String Action_userUserInfoPointTotalCashrealName = Action_Basic
			+ "UserWebService.asmx/UserInfoPointTotalCashrealName";

	/** 查询用户积分、现金账户、真实姓名 */
	public static final String Key_userUserInfoPointTotalCashrealName = "UserName";

	/** 显示客户积分明细表 */
	public static final String Action_userIntegralDetails = Action_Basic
			+ "UserWebService.asmx/SelectMemberInfoCredit";
	/**
	 * selectMemberInfo is also the value of Key_cashAccount, which is used for
	 * SelectUserCashAccount.
	 */
	public static final String Key_userIntegralDetails = "selectMemberInfo";

	/** 查询可积分兑换或可贴换的优惠券 */
	public static final String Action_userPointsforCpupons = Action_Basic
			+ "UserWebService.asmx/SelectCouponCanPointChange";
	/**
	 * couponItem is shared by this call and the two coupon calls that follow.
	 */
	public static final String Key_userPointsforCpupons = "couponItem";

	/** 用户积分兑换优惠券 */
	public static final String Action_userCouponBychangPoint = Action_Basic
			+ "UserWebService.asmx/CouponBychangPoint";
	/**
	 * Same couponItem field as the query above; only the path CouponBychangPoint differs.
	 */
	public static final String Key_userCouponBychangPoint = "couponItem";

	/** 查询用户可以使用、已经使用、已过期的优惠券 */
	public static final String Action_userSelectCouponItem = Action_Basic
			+ "UserWebService.asmx/SelectCouponItem";
	/**
	 * SelectCouponItem also takes couponItem.
	 */
	public static final String Key_userSelectCouponItem = "couponItem";

	/** 查询当前用户的现金账户信息 */
	public static final String Action_userCashAccountByUsername = Action_Basic
			+ "UserWebService.asmx/UserInfoUserCashAccountByUsername";
	/**
	 * UserName matches Key_userUserInfoPointTotalCashrealName; note the capital U, unlike the
	 * lowercase userInfo field.
	 */
	public static final String Key_userCashAccountByUsername = "UserName";

	/** 拼访返回前台的string */
	public static final String Key_str = "str";

	/** 加入购物车 */
	public static final String Action_shoppingAddShoppingCart = Action_Basic
			+ "ShoppingCartWebService.asmx/AddShoppingCart";
	/**
	 * addShopping field for AddShoppingCart.
	 */
	public static final String Key_shoppingAddShoppingCart = "addShopping";

	/** 获取商品购物车里所有条目记录 */
	public static final String Action_shoppingShoppingCartListByUserAccount = Action_Basic
			+ "ShoppingCartWebService.asmx/GetShoppingCartListByUserAccount";
	/**
	 * userAccount field for GetShoppingCartListByUserAccount.
	 */
	public static final String Key_shoppingShoppingCartListByUserAccount = "userAccount";

	/** 登录后获取商品购物车里所有条目记录 */
	public static final String Action_shoppingShoppingCartListByUserAccountOnLogin = Action_Basic
			+ "ShoppingCartWebService.asmx/AddShoppingCartByUserAccount";
	/**
	 * Despite the constant's name, the paired path is AddShoppingCartByUserAccount, and its field
	 * is userShoppingCartList.
	 */
	public static final String Key_shoppingShoppingCartListByUserAccountOnLogin = "userShoppingCartList";

	/** 修改加入购物车商品数量 */
	public static final String Action_shoppingUpdateShoppingCartProductAmountById = Action_Basic
			+ "ShoppingCartWebService.asmx/UpdateShoppingCartAmountById";
	/**
	 * updateAmount field for UpdateShoppingCartAmountById.
	 */
	public static final String Key_shoppingUpdateShoppingCartProductAmountById = "updateAmount";

	/** 删除加入购物车商品条目 */
	public static final String Action_shoppingDeleteShoppingCartProduct = Action_Basic
			+ "ShoppingCartWebService.asmx/DeleteShoppingCart";
	/**
	 * shoppingId field for DeleteShoppingCart.
	 */
	public static final String Key_shoppingDeleteShoppingCartProduct = "shoppingId";

	/** 可以使用的优惠券列表 */
	public static final String Action_shoppingUsedCoupon = Action_Basic
			+ "ShoppingCartWebService.asmx/CheckUseCoupon";
	/**
	 * addorder is shared by CheckUseCoupon, GetShoppingCartCouponInfoVO, CancelCheckUseCoupon and
	 * AddOrderInformation, so one field name serves all four calls.
	 */
	public static final String Key_shoppingUsedCoupon = "addorder";

	/**购物车优惠券*/
	public static final String Action_ShoppingUserCoupon = Action_Basic
			+ "ShoppingCartWebService.asmx/GetShoppingCartCouponInfoVO";
	/**
	 * Same addorder value as Key_shoppingUsedCoupon.
	 */
	public static final String Key_ShoppingUserCoupon= "addorder";
	
	
	/** 取消使用优惠券*/
	public static final String Action_concelShoppingUsedCoupon = Action_Basic
			+ "ShoppingCartWebService.asmx/CancelCheckUseCoupon";
	/**
	 * Cancelling coupon use sends the same addorder field as applying it.
	 */
	public static final String Key_concelShoppingUsedCoupon= "addorder";
	
	/** 用户购物车入住订单表 */
	public static final String Action_shoppingAddOrderInformation = Action_Basic
			+ "ShoppingCartWebService.asmx/AddOrderDetail";
	/**
	 * AddOrderDetail uses addorderdetail, a different field from the addorder used by the coupon
	 * and order-information calls.
	 */
	public static final String Key_shoppingAddOrderInformation = "addorderdetail";

	/** 修改当前添加的订单信息 */
	public static final String Action_shoppingEditOrderInformation = Action_Basic
			+ "ShoppingCartWebService.asmx/AddOrderInformation";
	/**
	 * The names are crossed: Action_shoppingEditOrderInformation targets AddOrderInformation,
	 * while Action_shoppingAddOrderInformation targets AddOrderDetail.
	 */
	public static final String Key_shoppingEditOrderInformation = "addorder";

	/** 根据订单编号，获取在线支付金额 */
	public static final String Action_shoppingGetpaymoney = Action_Basic
			+ "ShoppingCartWebService.asmx/Getpaymoney";

	/** 根据订单编号，获取在线支付金额 */
	public static final String Key_shoppingGetpaymoney = "orderCreateTime";

	/** 获取支付方式 */
	public static final String Action_shoppingGetPayType = Action_Basic
			+ "ShoppingCartWebService.asmx/GetPayType";
	/**
	 * 根据创建时间、订单类型、支付方式、分页、页码、该用户名 获取该用户的某个时间之后的某种订单类型的订单列表
	 */
	public static final String Action_shoppingGetOrderByCreateTime = Action_Basic
			+ "ShoppingCartWebService.asmx/GetOrderByCreateTime";
	/**
	 * orderCreateTime is also the value of Key_shoppingGetpaymoney, so both the order-list and
	 * pay-amount calls send it.
	 */
	public static final String Key_shoppingGetOrderByCreateTime = "orderCreateTime";

	/** 根据订单号查看该订单的详情 */
	public static final String Action_shoppingGetOrderByOrderNum = Action_Basic
			+ "ShoppingCartWebService.asmx/GetOrderByOrderNum";
	/**
	 * OrderNum field, reused by the status update below.
	 */
	public static final String Key_shoppingGetOrderByOrderNum = "OrderNum";

	/** 修改订单状态 */
	public static final String Action_productconfing = Action_Basic
			+ "ShoppingCartWebService.asmx/UpdateOrdersbyOrderNum";
	/**
	 * OrderNum is shared with Key_shoppingGetOrderByOrderNum; the constant name productconfing
	 * does not match its path, UpdateOrdersbyOrderNum.
	 */
	public static final String Key_productconfing = "OrderNum";
	
	/** 订单评价（申请退款...）*/
	public static final String Action_OrderReturn = Action_Basic
			+ "ShoppingCartWebService.asmx/OrderReturn";
	/**
	 * Same value str as Key_str.
	 */
	public static final String Key_OrderReturn = "str";

	/** 忘记注册手机号码更改手机号码，提交用户名和手机号码 */
	public static final String Action_SumitForgetRegistPhone = Action_Basic
			+ "UserWebService.asmx/SumitForgetRegistPhone";
	public static final String Key_SumitForgetRegistPhone = "Phone";

	/**
	 * 获取所有区（县级）数据
	 */
	public static final String Action_SubDistrictByDistrictId = Action_Basic
			+ "UserWebService.asmx/GetSubDistrictByDistrictId";
	/**
	 * DistrictId field for GetSubDistrictByDistrictId.
	 */
	public static final String Key_SubDistrictByDistrictId= "DistrictId";
	/** 
	 * 根据经纬度获取店铺
     */
	public static final String Action_GetStoreByLongitudeLatitude=Action_Basic+
			"StoreWebService.asmx/GetStoreByLongitudeLatitude";
	/**
	 * StrTxt field for GetStoreByLongitudeLatitude on the store service.
	 */
	public static final String Key_GetStoreByLongitudeLatitude="StrTxt";
	
	/** 
	 * 根据PN码获取商品Id
     */
	public static final String Action_GetProductIdByPnCode=Action_Basic+
			"ProudctWebService.asmx/GetProductIdByPnCode";
	/**
	 * pnCode field for GetProductIdByPnCode.
	 */
	public static final String Key_GetProductIdByPnCode="pnCode";

	/**
	 * 查询可以使用的现金账户支付方式
	 */
	public static final String Action_cashGetPayType = Action_Basic
			+ "UserWebService.asmx/PayTypeCurrentaccount";
	/**
	 * 添加充值订单
	 */
	public static final String Action_cashGetGoPay = Action_Basic
			+ "UserWebService.asmx/AddUserCashAccountRechargeOrder";
	/**
	 * The recharge order goes under userInfo; PayTypeCurrentaccount above has no key.
	 */
	public static final String Key_cashGetGoPay = "userInfo";
	
	/**
	 * 获取用户余额
	 * */
	public static final String Action_cashAccount=Action_Basic+
			"UserWebService.asmx/SelectUserCashAccount";
	/**
	 * Same selectMemberInfo value as Key_userIntegralDetails.
	 */
	public static final String Key_cashAccount="selectMemberInfo";
	
	/**
	 * 获取支付宝的配置（如：商户密钥等）
	 */
	public static final String Action_configGetWebAlipayConfig=Action_Basic+
			"ShoppingCartWebService.asmx/GetWebAlipayConfig";
	
	/**
	 * 设置某一地址为默认地址
	 */
	public static final String Action_GetAddressIsDefault=Action_Basic
			+"UserWebService.asmx/SetAddressDefault";
	/**
	 * addressDefault field for SetAddressDefault; the other address calls each use their own field
	 * name.
	 */
	public static final String Key_GetAddressIsDefault="addressDefault";
}
