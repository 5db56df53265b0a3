package com.belvelio.sasa.wallet.bean;

import java.io.Serializable;

public class BindQueryBean implements Serializable {
public static class OptionDTO implements Serializable {}
}
