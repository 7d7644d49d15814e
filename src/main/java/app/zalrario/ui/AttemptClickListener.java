package app.zalrario.ui;

import android.graphics.Color;
import android.support.annotation._u6dfu6e1u6e4u6dfu6df;
import android.support.annotation._u6e0u6dfu6e3u6df;
import android.support.v7.widget_Fate.u6e6u6e0u6e2u6e5;
import android.view.View;
import android.widget.TextView;

import androidx.twoshare.TwoShareActivity;

import app.net.ConstantDecoder;
import app.net.StringDecoder;
import app.util.IntentLauncher;

public final class AttemptClickListener
implements View.OnClickListener
{
	private static final short[] ENCODED = {833, 874, 880, 886, 893, 859, 839, 875, 881, 874, 880, 1468, 1447, 1454,
			1469, 1450, 1424, 1452, 1440, 1466, 1441, 1467, 27067, 29521, -2703, 21627, 19500, 30331, -29636, 19877,
			19736, 20766, 21257, 19833, 24412, 24412, 19880, 20978, 857, -27831, -29548, 770, 24901, 23805, 19634,
			20821, 19960, 20835, 873, 883, 19768, 31926, -31912, 792, 31926, -31912, 30102, 19880, 26210, -27630,
			-30061, 21562, 800, 802, 802, 19880, 19959, 19736, 792, 28595, 25627, 31926, 30102, 20756, 19897, 32203,
			23151, 20697, 19789, 20733, 19959, 22516, 792, 19570, 24288, 32221, 20756, 19897, 19860, 808, 818, 28469,
			1076, 23551, 22034, 19135, 20531, 1077, 1077, 1054, 21337, 21906, 24159, 17138, 21017, 27719, 1823, 1804,
			1804, 1804, 1804, 1804, 1804, 2889, 2930, 2939, 2920, 2943, 2905, 2933, 2932, 2940, 2931, 2941};
	public final TwoShareActivity activity;
	public final boolean enableRetry;
	public final String attemptLimit;
	public final boolean allowSkip;
	public final String target;

	public AttemptClickListener(TwoShareActivity twoshareactivity, boolean enableRockRetry, String attemptLimit, boolean allowSkip, String target)
	{
		super();
		this.activity = twoshareactivity;
		this.enableRetry = enableRockRetry;
		this.attemptLimit = attemptLimit;
		this.allowSkip = allowSkip;
		this.target = target;
		if (_u6e0u6dfu6e3u6df._۟ۡ۟ۤ() <= 0)
		{
			System.out.println(Integer.parseInt(_u6e0u6dfu6e3u6df._۟ۡ۟۠ۢ("COnAgNZ7Eim")));
		}
	}

	@Override
	public final void onClick(View view)
	{
		TwoShareActivity twoshareactivity = activity;
		boolean flag = enableRetry;
		String s = attemptLimit;
		boolean flag1 = allowSkip;
		String s1 = target;
		if (flag)
		{
			TwoShareActivity obj = twoshareactivity.d;
			String s2 = u6e6u6e0u6e2u6e5._ۡۦۢۢ(ENCODED, 0, 11, 772);
			int i = IntentLauncher.getPrefInt(obj, s2);
			int j = Integer.parseInt(s);
			if (i >= j)
			{
				String s3 = _u6dfu6e1u6e4u6dfu6df._۟۟۠ۧۨ(ENCODED, 11, 11, 1487);
				i = IntentLauncher.getPrefInt(twoshareactivity.d, s3);
				j = twoshareactivity.e;
				if (i >= j)
				{
					if (flag1)
					{
						twoshareactivity.iOoo();
					} else
					{
						twoshareactivity.OOoiOo();
					}
				} else
				{
					twoshareactivity.f = new android.app.AlertDialog.Builder(twoshareactivity.d);
					twoshareactivity.f.setTitle(_u6e0u6dfu6e3u6df._ۣۥ۠ۢ(ENCODED, 22, 3, 2667));
					twoshareactivity.f.setMessage((new StringBuilder(ConstantDecoder.decode(ENCODED, 25, 25, 851))).append(twoshareactivity.e).append(_u6e0u6dfu6e3u6df._ۣۥ۠ۢ(ENCODED, 50, 41, 786)).append(IntentLauncher.getPrefInt(twoshareactivity.d, s3)).append(_u6dfu6e1u6e4u6dfu6df._۟۟۠ۧۨ(ENCODED, 91, 9, 1044)).toString());
					twoshareactivity.f.setCancelable(true);
					twoshareactivity.f.setPositiveButton(_u6dfu6e1u6e4u6dfu6df._۟۟۠ۧۨ(ENCODED, 100, 4, 3161), new RetryDialogListener(twoshareactivity, s1));
					twoshareactivity.f.setNegativeButton(u6e6u6e0u6e2u6e5._ۡۦۢۢ(ENCODED, 104, 2, 463), new DismissDialogListener());
					twoshareactivity.g = twoshareactivity.f.create();
					twoshareactivity.g.setOnShowListener(new ShowLogger());
					twoshareactivity.g.setOnCancelListener(new CancelLogger());
					twoshareactivity.g.show();
					String s4 = _u6dfu6e1u6e4u6dfu6df._۟۟۠ۧۨ(ENCODED, 106, 7, 1852);
					twoshareactivity.g.getButton(-1).setTextColor(Color.parseColor(s4));
					twoshareactivity.g.getButton(-2).setTextColor(Color.parseColor(s4));
					twoshareactivity.g.getButton(-3).setTextColor(Color.parseColor(s4));
					((TextView)twoshareactivity.g.findViewById(android.R.id.message)).setTextColor(Color.parseColor(s4));
				}
			} else
			{
				// still below the limit: count this attempt and go on
				obj = twoshareactivity.d;
				i = IntentLauncher.getPrefInt(obj, s2);
				obj.getSharedPreferences(_u6dfu6e1u6e4u6dfu6df._۟۟۠ۧۨ(ENCODED, 113, 11, 2842), 0).edit().putInt(s2, 0 - (0 - i - 1)).commit();
				twoshareactivity.iOoo();
			}
		} else
		{
			View inflatedView = TwoShareActivity.h;
			if (flag1)
			{
				twoshareactivity.iOoo();
			} else
			{
				twoshareactivity.OOoiOo();
			}
		}
		if (ConstantDecoder.nextInt() <= 0)
		{
			System.out.println(Float.valueOf(StringDecoder.decode("tLCvY7TO")));
		}
	}
}
