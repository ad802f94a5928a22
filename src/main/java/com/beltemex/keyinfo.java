/*
 * Supplies four app identifier strings. The constructor fixes them and only getters read them, so
 * each instance returns the same placeholder values.
 */
package com.beltemex;

public class keyinfo {
         private String kidkg;
         private String kidhz;
         private String kidqs;
         private String kidjf;
 public keyinfo()
{
	 kidkg ="YOUR_KG_APP_ID";
	 kidhz ="YOUR_HZ_APP_ID";
	 kidqs ="YOUR_QS_APP_ID";
	 kidjf ="YOUR_JF_APP_ID";
}

  public String getkidkg()
  { return kidkg;}
  public String getkidhz()
  { return kidhz;}
  public String getkidqs()
  { return kidqs;}
  public String getkidjf()
  { return kidjf;}
}
