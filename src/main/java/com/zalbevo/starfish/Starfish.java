package com.zalbevo.starfish;

import bin.mt.signature.KillerApplication;

import com.liulishuo.filedownloader.services.O0o0Oo_2;

import app.common.AppPrefs;

import connection.DownloadConnection;

import downloader.Downloader;

public class Starfish extends KillerApplication {

	public Starfish() {
		super(0);
	}

	@Override
	public void onCreate() {
		super.onCreate();
        if(AppPrefs.isAgreementPass(this)) {
			Downloader.init(getApplicationContext(),
					new O0o0Oo_2.Oo0O00_2().Oo0O0O(new DownloadConnection.Creator()));
		}
	}
}
