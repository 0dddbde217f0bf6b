package com.ralsadex.framework.network;

public interface NetworkStatusListener {
	void onNetworkStatusChanged(NetworkHelper.NetworkStatus status);
}
