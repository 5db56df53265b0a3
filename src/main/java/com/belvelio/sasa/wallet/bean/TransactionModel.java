package com.belvelio.sasa.wallet.bean;

import java.io.Serializable;

public class TransactionModel implements Serializable {
public static class HistoryModel implements Serializable {}
}
