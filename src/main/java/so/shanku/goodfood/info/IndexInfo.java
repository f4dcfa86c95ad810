/*
 * Plain holder for one linked area on an image: its offset and size as ratios of the original
 * image, plus a jump type, its target ID and an ad plate ID.
 */
package so.shanku.goodfood.info;

/**索引触点类对象*/
public class IndexInfo
{
	/**跳转类型：0:无<br>
	 * 1:商品中心 <br>
	 * 2:指定商品搜索结果界面<br>
	 * 3:自定义网页<br>*/
	public int checkIntent;
	/**跳转ID<br>
	 1:商品中心---分类ID<br>
	 2:指定商品中心---商品ID<br>
	 3:自定义网页---URL
	 */
	public String topicId;
	/**如果跳转类型为无时使用此字段作为标题*/
	public String topicName="";
	public String topicUrl="";

	/**在原始图片上的x轴偏移比例 (原始比)*/
	public float x;
	/**在原始图片上的y轴偏移比例 (原始比)*/
	public float y;
	/**在原始图片上宽度 (原始比)*/
	public float w;
	/**在原始图片上高度 (原始比)*/
	public float h;

	public int imageResource;
	
	/**广告索引*/
	public String plateInfoId;
}
