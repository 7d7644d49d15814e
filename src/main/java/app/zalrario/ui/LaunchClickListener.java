package app.zalrario.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.annotation._u6dfu6e1u6e4u6dfu6df;
import android.support.annotation._u6e0u6dfu6e3u6df;
import android.support.v7.widget_Fate.u6e6u6e0u6e2u6e5;
import android.view.View;

import androidx.twoshare.TwoTipsActivity;

import app.net.ConstantDecoder;
import app.net.StringDecoder;

import app.util.DismissListener;

public final class LaunchClickListener
implements android.view.View.OnClickListener
{
	private static final short[] ENCODED = {1978, 1974, 1982, 1977, 1960, 1974, 1972, 1955, 1982, 1953, 1982, 1955, 1966,
			27090, -25005, 25643, 32449, 29111, 21059};
	public final TwoTipsActivity activity;

	public LaunchClickListener(TwoTipsActivity twotipsactivity)
	{
		activity = twotipsactivity;
		if (StringDecoder.nextInt() <= 0)
		{
			System.out.println(Float.valueOf(u6e6u6e0u6e2u6e5._ۧۦۤ۟("iXvO5qvXetH4grC")));
		}
	}

	@Override
	public final void onClick(View view)
	{
		Throwable throwable;
		TwoTipsActivity twotipsactivity = activity;
		int i = TwoTipsActivity.i;
		TwoTipsActivity host = twotipsactivity.g;
		String s;
		// the activity to start is named in the application's meta-data
		try
		{
			PackageManager packagemanager = twotipsactivity.getPackageManager();
			ApplicationInfo applicationinfo = packagemanager.getApplicationInfo(twotipsactivity.getPackageName(), 128);
			s = applicationinfo.metaData.getString(_u6dfu6e1u6e4u6dfu6df._۟۟۠ۧۨ(ENCODED, 0, 13, 2039));
		}
		catch(PackageManager.NameNotFoundException namenotfoundexception)
		{
			namenotfoundexception.printStackTrace();
			s = null;
		}
		try
		{
			Class activityClass = Class.forName(s);
			Intent intent = new Intent(host, activityClass);
			intent.setFlags(0x14000000);
			twotipsactivity.startActivity(intent);
			twotipsactivity.finish();
			return;
		}
		catch(ClassNotFoundException classnotfoundexception)
		{
			throwable = classnotfoundexception;
		}
		host = twotipsactivity.g;
		String s1 = throwable.toString();
		AlertDialog.Builder builder = (new AlertDialog.Builder(host)).setTitle(_u6e0u6dfu6e3u6df._ۣۥ۠ۢ(ENCODED, 13, 4, 2043)).setMessage(s1).setCancelable(false);
		builder.setPositiveButton(ConstantDecoder.decode(ENCODED, 17, 2, 2521), new DismissListener()).create().show();
		throwable.printStackTrace();
	}
}
