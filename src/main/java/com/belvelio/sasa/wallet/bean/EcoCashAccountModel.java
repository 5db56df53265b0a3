package com.belvelio.sasa.wallet.bean;

import java.io.Serializable;

public class EcoCashAccountModel implements Serializable {

}
