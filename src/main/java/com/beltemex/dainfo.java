/*
 * Holds a run count and thirteen named timestamps, all as text. The constructor fixes every value
 * and the class has getters but no setters, so each instance reports the same values for its whole
 * life.
 */
package com.beltemex;

public class dainfo {
	/**
	 * The count is kept as text ("1"), not as a number, so callers must parse it before doing
	 * arithmetic.
	 */
	private String runcount;
	private String rundate;
	private String rundatekgts;
	private String rundatehzcp;
	private String rundatehzkj;   
	private String rundatehzbl;  
	private String rundateqscp;   
	private String rundateqsexit;   
	private String rundatejfts;   
	private String rundatejfcp;             
	private String rundatedjcp;   
	private String rundatefwcp;  
	private String rundatehztt;  
	private String rundatejzzh;          
   public dainfo()
         {
    	 // Every value uses the same "yyyy-MM-dd HH:mm:ss" text layout. rundate gets its own
    	 // timestamp, and the other twelve timestamps all share one early placeholder value.
    	 runcount = "1"; 
    	 rundate=	"2015-04-23 18:00:00"; 
    	  rundatekgts	="1900-01-01 00:00:00"; 
    	 rundatehzcp="1900-01-01 00:00:00";
    	 rundatehzkj ="1900-01-01 00:00:00";   
    	 rundatehzbl="1900-01-01 00:00:00";  
    	 rundateqscp="1900-01-01 00:00:00";   
    	 rundateqsexit="1900-01-01 00:00:00";   
    	 rundatejfts="1900-01-01 00:00:00";   
    	 rundatejfcp="1900-01-01 00:00:00";             
    	 rundatedjcp="1900-01-01 00:00:00";   
    	 rundatefwcp ="1900-01-01 00:00:00";  
    	 rundatehztt="1900-01-01 00:00:00";  
    	 rundatejzzh="1900-01-01 00:00:00";
       


         }
   public String getrundate()
   {return rundate;}
   public String getrundatekgts()
   {return rundatekgts;}
 public String getrundatehzcp()
 {return rundatehzcp;}
   public String getrundatehzkj()
   {return rundatehzkj;}
  public String getrundatehzbl()
  {return rundatehzbl;}
   public String getrundateqscp()
   {return rundateqscp;}
   public String getrundateqsexit()
   {return rundateqsexit;}
   public String getrundatejfts()
   {return rundatejfts;}
   public String getrundatejfcp()
   {return rundatejfcp;}  
   public String getrundatedjcp()
   {return rundatedjcp;} 
   public String getrundatefwcp()
   {return rundatefwcp;}
   public String getruncount()
   {return runcount;}
   public String getrundatehztt()
   {return rundatehztt;}
   public String getrundatejzzh()
   {return rundatejzzh;}
}
