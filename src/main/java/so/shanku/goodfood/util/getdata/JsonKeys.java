/*
 * Field names read from server JSON replies: the Code, Msg and Info envelope, plus id and name in
 * lowercase and capitalized spellings.
 */
package so.shanku.goodfood.util.getdata;

public class JsonKeys {
	public static final String Key_Code = "Code";
	public static final String Key_Msg = "Msg";
	public static final String Key_Info = "Info";

	public static final String Key_Objid = "id";
	public static final String Key_Objname = "name";
	
	public static final String Key_ObjId = "Id";
	public static final String Key_ObjName = "Name";
}
