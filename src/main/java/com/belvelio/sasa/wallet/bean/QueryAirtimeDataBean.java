package com.belvelio.sasa.wallet.bean;

import java.io.Serializable;

public class QueryAirtimeDataBean implements Serializable {

}
