/*
 * Binds each Transaction of an account-transactions reply to one row of a list. The list from
 * getItems backs the ArrayAdapter, and getView fills one row at a time from it.
 */
package com.zalrinix.digx.mobile.android.widgets.ar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zalrinix.digx.mobile.android.R;
import com.zalrinix.digx.mobile.android.databinding.ArListviewBinding;
import com.zalrinix.digx.mobile.obdxcore.infra.dto.accounts.AccountTransactionsResponseDTO;
import com.zalrinix.digx.mobile.obdxcore.infra.dto.accounts.Transaction;
import com.zalrinix.digx.mobile.obdxcore.infra.util.Helper;

/**
 * One row per transaction of the response, in the given row layout (ar_listview): description,
 * date, amount with currency, and Dr (red) or Cr (green).
 */
public class ListAdapter extends ArrayAdapter<Transaction> {

	private final int resource;

	public ListAdapter(Context context, int resource, AccountTransactionsResponseDTO transactions) {
		super(context, resource, transactions.getItems());
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when the list offers one and inflates the layout only otherwise.
		// The false argument leaves attaching the row to the list.
		View rowView = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(resource, parent, false);
		ArListviewBinding row = ArListviewBinding.bind(rowView);
		Transaction txn = getItem(position);
		row.txnDescriptionTxtVw.setText(txn.getDescription());
		row.dateTxtVw.setText(Helper.formatDate(txn.getTransactionDate()));
		// Joins currency and amount with a space, so "INR" and 1500.0 show as "INR 1500.0", the
		// Double's own string form.
		row.amountTxtVw.setText(txn.getAmountInAccountCurrency().getCurrency() + " "
				+ txn.getAmountInAccountCurrency().getAmount());
		// Only "D" or "d" counts as a debit; any other type, including null, is shown as Cr in
		// green.
		boolean debit = "D".equalsIgnoreCase(txn.getTransactionType());
		row.txnTypeTxtVw.setText(debit ? "Dr" : "Cr");
		row.txnTypeTxtVw.setTextColor(getContext().getColor(debit ? R.color.red : R.color.green));
		return rowView;
	}
}
