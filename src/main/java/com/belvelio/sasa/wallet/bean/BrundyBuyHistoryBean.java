package com.belvelio.sasa.wallet.bean;

import java.io.Serializable;

public class BrundyBuyHistoryBean implements Serializable {
public static class ListDTO implements Serializable {}
}
