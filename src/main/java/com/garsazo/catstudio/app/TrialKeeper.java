/*
 * Decides whether the program may run under the trial, and offers a purchase prompt when the
 * trials are used up. trialProcess fetches the trial count from the database into trial. trialMesg
 * reads that field and acts only after trialProcess has stored -1.
 */
package com.garsazo.catstudio.app;

import com.garsazo.catstudio.model.Config;
import com.garsazo.catstudio.support.DbConnection;
import com.garsazo.catstudio.support.SupportException;

import java.sql.Connection;
import java.sql.SQLException;

public class TrialKeeper
{
  public static int trialLimit=11;
	int trial=0;
	public TrialKeeper()
	{
		
	}
	public boolean trialProcess()
	{
		return trialProcess(1);
	}
	/**
	 * Trial Process
	 * @return true when registered or the trial count is not -1
	 */
  public boolean trialProcess(int trialType)
	{
		try
    {
			// A registered install returns true without opening a connection.
			if(MainLauncher.isRegistered)
				return true;
			
			Connection conn=DbConnection.getConnection();
			//
			this.trial=Config.getTrial(conn,trialType);
			//
			conn.commit();
			conn.close();
			// -1 means no trials are left; any other count allows the run.
			if(trial!=-1)
			  return true;
			else
			  return false;
    }
    catch(SQLException sqle)
    {
			return false;
    }
    catch(SupportException se)
    {
			return false;
    }
	}
	public int getTrial()
	{
	  return this.trial;
	}
  /**
  * trial alertbox
  */
  public void trialMesg()
  {
    if(trial==-1)
    {
      OptionBox optionBox=new OptionBox(null,
                                        null,
                                        (String.valueOf(trialLimit-1)+" trials are granted and there is no trials remains. Do you want to purchase now?"),
                                        "Trial Version");
      if(optionBox.showDialog()==0)
      {
        LicenseKeeper.goOrder();
      }
    }
	}
}
