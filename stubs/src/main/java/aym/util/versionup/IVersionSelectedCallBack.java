package aym.util.versionup;

/**
 * Stand-in for the aym library's version-check callback: the raw reply of the version query with
 * the installed versionName and versionCode, or the network failure.
 */
public interface IVersionSelectedCallBack {

	void netError(String info);

	boolean isUpdate(String serviceInfo, String versionName, int versionCode);
}
