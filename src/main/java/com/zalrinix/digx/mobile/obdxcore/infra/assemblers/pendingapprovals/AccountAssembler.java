/*
 * Turns one transaction record into a map from display label to values for a pending-approval view
 * of an account transaction that has an amount. Each label maps to a fresh one-element list,
 * filled by reads on the record and two Helper formatting calls.
 */
package com.zalrinix.digx.mobile.obdxcore.infra.assemblers.pendingapprovals;

import com.zalrinix.digx.mobile.obdxcore.infra.dto.pendingapprovals.TransactionDTO;
import com.zalrinix.digx.mobile.obdxcore.infra.util.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class AccountAssembler implements TransactionAssembler {

	@Override
	public Map<String, List<String>> assemble(TransactionDTO transactionDTO) {
		// A HashMap keeps no insertion order, so a caller listing these entries must impose its
		// own order.
		Map<String, List<String>> transactionDetails = new HashMap<String,List<String>>();

		List<String> referenceNo = new ArrayList<String>();
		referenceNo.add(transactionDTO.getTransactionId());
		transactionDetails.put("Reference No", referenceNo);

		List<String> initiatedBy = new ArrayList<String>();
		initiatedBy.add(transactionDTO.getCreatedByDetails().getFirstName());
		transactionDetails.put("Initiated By", initiatedBy);

		List<String> amount = new ArrayList<String>();
		// Currency and amount both come from getAmount(); if that returns null, a
		// NullPointerException is thrown before any map is returned.
		amount.add(Helper.formatAmount(transactionDTO.getAmount().getCurrency(),
				transactionDTO.getAmount().getAmount()));
		transactionDetails.put("Amount", amount);

		List<String> accountDetails = new ArrayList<String>();
		accountDetails.add(transactionDTO.getAccountId().getDisplayValue());
		transactionDetails.put("Account Details", accountDetails);

		List<String> description = new ArrayList<String>();
		description.add(transactionDTO.getTaskDTO().getName());
		transactionDetails.put("Description", description);

		List<String> date = new ArrayList<String>();
		date.add(Helper.formatDateAndTime(transactionDTO.getCreationDate()));
		transactionDetails.put("Date", date);

		return transactionDetails;
	}
}
