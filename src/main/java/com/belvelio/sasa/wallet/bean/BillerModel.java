package com.belvelio.sasa.wallet.bean;

import java.io.Serializable;

public class BillerModel implements Serializable {
public static class BillerItem implements Serializable {} public static class BillerListModel implements Serializable {}
}
