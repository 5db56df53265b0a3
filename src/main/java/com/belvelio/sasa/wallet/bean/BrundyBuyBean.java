package com.belvelio.sasa.wallet.bean;

import java.io.Serializable;

public class BrundyBuyBean implements Serializable {

}
