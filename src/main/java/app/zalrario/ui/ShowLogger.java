package app.zalrario.ui;

import android.content.DialogInterface;
import android.support.annotation._u6e0u6dfu6e3u6df;
import android.util.Log;
import android.view.View;

import androidx.twoshare.TwoShareActivity;

import app.net.ConstantDecoder;
import app.net.StringDecoder;

public final class ShowLogger
implements android.content.DialogInterface.OnShowListener
{
	private static final short[] ENCODED = {472, 461, 459, 21668, 23143, 22939, 17718, 20580, -32704, 25563};

	public ShowLogger()
	{
		if (_u6e0u6dfu6e3u6df._۟ۡ۟ۤ() <= 0)
		{
			System.out.println(Double.valueOf(StringDecoder.decode("tLhKo4Ewv9Iso2S2Pgyo9eHzQeTs")));
		}
	}

	@Override
	public final void onShow(DialogInterface dialogInterface)
	{
		View inflatedView = TwoShareActivity.h;
		Log.e(ConstantDecoder.decode(ENCODED, 0, 3, 396), ConstantDecoder.decode(ENCODED, 3, 7, 2973));
	}
}
