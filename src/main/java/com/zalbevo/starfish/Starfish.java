package com.zalbevo.starfish;

import android.app.Application;

import com.liulishuo.filedownloader.services.DownloadMgrInitialParams;

import app.common.AppPrefs;

import connection.DownloadConnection;

import com.liulishuo.filedownloader.FileDownloader;

public class Starfish extends Application {

	public Starfish() {
	}

	@Override
	public void onCreate() {
		super.onCreate();
        // FileDownloader is set up only once the agreement has been accepted. One
        // DownloadConnection.Creator provides both the connections and their count.
        if(AppPrefs.isAgreementPass(this)) {
			DownloadConnection.Creator creator = new DownloadConnection.Creator();
			FileDownloader.init(getApplicationContext(),
					new DownloadMgrInitialParams.InitCustomMaker().connectionCreator(creator).connectionCountAdapter(creator));
		}
	}
}
