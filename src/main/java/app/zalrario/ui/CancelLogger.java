package app.zalrario.ui;

import android.content.DialogInterface;
import android.support.annotation._u6dfu6e1u6e4u6dfu6df;
import android.util.Log;
import android.view.View;

import androidx.twoshare.TwoShareActivity;

import app.net.ConstantDecoder;
import app.net.StringDecoder;

public final class CancelLogger
implements android.content.DialogInterface.OnCancelListener
{
	private static final short[] ENCODED = {1545, 1564, 1562, 22897, -25105, 21499, -31777, 24644};

	public CancelLogger()
	{
		if (_u6dfu6e1u6e4u6dfu6df._ۣ۟۠() <= 0)
		{
			System.out.println(Double.parseDouble(StringDecoder.decode("t0cpuur")));
		}
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface)
	{
		View inflatedView = TwoShareActivity.h;
		Log.e(_u6dfu6e1u6e4u6dfu6df._۟۟۠ۧۨ(ENCODED, 0, 3, 1629), ConstantDecoder.decode(ENCODED, 3, 5, 2050));
	}
}
