/*
 * Reports whether a package is installed by asking the PackageManager for its info, mapping the
 * NameNotFoundException thrown for an unknown name to false.
 */
package zaldevik.yys.java;

import android.content.Context;
import android.content.pm.PackageManager;

//判断应用是否已经安装
public class IsInstallApped {
	public static boolean isInstallApped(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
