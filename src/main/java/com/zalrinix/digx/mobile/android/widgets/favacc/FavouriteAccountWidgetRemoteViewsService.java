/*
 * The service that the widget's list adapter binds to: each request builds a factory from the
 * intent carrying the transactions, using the application context.
 */
package com.zalrinix.digx.mobile.android.widgets.favacc;

import android.content.Intent;
import android.widget.RemoteViewsService;

import com.zalrinix.digx.mobile.obdxcore.infra.dto.accounts.AccountTransactionsResponseDTO;

public class FavouriteAccountWidgetRemoteViewsService extends RemoteViewsService {
	AccountTransactionsResponseDTO accountTransactionsResponseDTO;
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new FavouriteAccountWidgetRemoteViewsFactory(this.getApplicationContext(),intent);
	}

}
