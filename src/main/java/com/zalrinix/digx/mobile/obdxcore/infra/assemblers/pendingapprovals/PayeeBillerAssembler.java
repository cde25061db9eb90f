/*
 * Maps a payee or biller transaction to labelled display values for approval. Besides reference,
 * initiator and date, it copies category, payee type and name straight from the record without
 * formatting, and it reads no amount or account.
 */
package com.zalrinix.digx.mobile.obdxcore.infra.assemblers.pendingapprovals;

import com.zalrinix.digx.mobile.obdxcore.infra.dto.pendingapprovals.TransactionDTO;
import com.zalrinix.digx.mobile.obdxcore.infra.util.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class PayeeBillerAssembler implements TransactionAssembler {

	@Override
	public Map<String, List<String>> assemble(TransactionDTO transactionDTO) {
		Map<String, List<String>> transactionDetails = new HashMap<String,List<String>>();

		List<String> referenceNo = new ArrayList<String>();
		referenceNo.add(transactionDTO.getTransactionId());
		transactionDetails.put("Reference No", referenceNo);

		List<String> initiatedBy = new ArrayList<String>();
		initiatedBy.add(transactionDTO.getCreatedByDetails().getFirstName());
		transactionDetails.put("Initiated By", initiatedBy);

		List<String> category = new ArrayList<String>();
		// These three string getters are copied unchanged; a null value is kept as the single list
		// element rather than left out, so each key is still present.
		category.add(transactionDTO.getCategory());
		transactionDetails.put("Category", category);

		List<String> payeeType = new ArrayList<String>();
		payeeType.add(transactionDTO.getPayeeType());
		transactionDetails.put("Payee Type", payeeType);

		List<String> payeeBillerName = new ArrayList<String>();
		payeeBillerName.add(transactionDTO.getName());
		transactionDetails.put("Payee/Biller Name", payeeBillerName);

		List<String> date = new ArrayList<String>();
		date.add(Helper.formatDateAndTime(transactionDTO.getCreationDate()));
		transactionDetails.put("Date", date);

		return transactionDetails;
	}
}
