package com.zalrinix.digx.mobile.obdxcore.infra.dto.accounts;

import java.util.List;

/**
 * Reply to demandDeposit/debitCards: each debit card with the account it draws on.
 */
public class DebitCardDetailsResponseDTO {
	private List<DebitCard> debitCardDetails;

	public List<DebitCard> getDebitCardDetails() {
		return debitCardDetails;
	}

	public static class DebitCard {
		/**
		 * value is the number used in requests, displayValue the masked one.
		 */
		private Id cardNo;
		private Id accountId;
		private String currencyCode;

		public Id getCardNo() {
			return cardNo;
		}

		public Id getAccountId() {
			return accountId;
		}

		public String getCurrencyCode() {
			return currencyCode;
		}
	}
}
