package com.belvelio.sasa.wallet.bean;

import java.io.Serializable;

public class WalletCollectionModel implements Serializable {

}
