/*
 * Supplies the rows of the widget's transaction list from the parcelable list that the widget put
 * in the service intent. The list is fixed when the factory is built, and onDataSetChanged does
 * not reload it. Each row uses the list_row layout and shows the description, the formatted date,
 * the amount with its currency, and a coloured Dr or Cr label.
 */
package com.zalrinix.digx.mobile.android.widgets.favacc;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.zalrinix.digx.mobile.android.R;
import com.zalrinix.digx.mobile.obdxcore.infra.dto.accounts.Transaction;
import com.zalrinix.digx.mobile.obdxcore.infra.util.Helper;

import java.util.ArrayList;

public class FavouriteAccountWidgetRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

	private Context mContext;
	private Cursor mCursor;
	ArrayList<Transaction> lastTransactions;

	public FavouriteAccountWidgetRemoteViewsFactory(Context context,Intent intent) {
		mContext = context;
		Bundle bundle = intent.getBundleExtra("bundle");
		// These keys must match the ones the widget writes before setRemoteAdapter.
		lastTransactions = bundle.getParcelableArrayList("last_txn");


	}

	@Override
	public void onCreate() {

	}

	@Override
	public void onDataSetChanged() {
	}

	@Override
	public void onDestroy() {
		if (mCursor != null) {
			mCursor.close();
		}
	}

	@Override
	public int getCount() {
		return lastTransactions.size();
	}

	@Override
	public RemoteViews getViewAt(int position) {
		RemoteViews rv = new RemoteViews(mContext.getPackageName(),R.layout.list_row);
		// A null description leaves the layout's default text in place.
		if(lastTransactions.get(position).getDescription()!=null) {
			rv.setTextViewText(R.id.txnDescriptionTxtVw, lastTransactions.get(position).getDescription());
		}
		rv.setTextViewText(R.id.dateTxtVw, Helper.formatDate(lastTransactions.get(position).getTransactionDate()));
		rv.setTextViewText(R.id.amountTxtVw, lastTransactions.get(position).getAmountInAccountCurrency().getCurrency() + " " + lastTransactions.get(position).getAmountInAccountCurrency().getAmount());
		// Only a type of "D", in any case, counts as a debit (red "Dr"); every other value is
		// shown as a credit (green "Cr").
		if(lastTransactions.get(position).getTransactionType().equalsIgnoreCase("D")){
			rv.setTextColor(R.id.txnTypeTxtVw, mContext.getColor(R.color.red));
			rv.setTextViewText(R.id.txnTypeTxtVw, "Dr");
		}
		else {
			rv.setTextViewText(R.id.txnTypeTxtVw, "Cr");
			rv.setTextColor(R.id.txnTypeTxtVw, mContext.getColor(R.color.green));
		}
		return rv;
	}

	@Override
	public RemoteViews getLoadingView() {
		// Returning null lets the framework use its default loading view.
		return null;
	}

	@Override
	public int getViewTypeCount() {
		// Every row uses the same layout.
		return 1;
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, which stay stable because the list never changes after
		// construction.
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

}
