/*
 * Resolves application folder paths and stores named configuration entries, keeping the trial
 * counter in system preferences instead of the database. getPath places the data folders and the
 * license file under MainLauncher.dataFolder and every other name under the working directory.
 * Each instance carries a name/value pair, and get, save, isExists and getTrial branch on that
 * name: the TRIAL name maps to one fixed key in Preferences.systemRoot(), and other names go
 * through ConfigDAO. getTrial reads the encrypted counter through get, adds an increment, saves it
 * back through save, and returns the new count or -1.
 */
package com.garsazo.catstudio.model;

import com.garsazo.catstudio.app.MainLauncher;
import com.garsazo.catstudio.app.TrialKeeper;
import com.garsazo.catstudio.dao.ConfigDAO;
import com.garsazo.catstudio.support.Encryption;
import com.garsazo.catstudio.support.SupportException;

import java.io.File;
import java.sql.Connection;
import java.util.prefs.Preferences;

public class Config
{
//	 文件路徑名模板
	public static final String	APP_PATH			= "APP_PATH";
	public static final String	RES_PATH			= "resource";
	public static final String	TEMP_PATH			= "temp";
	public static final String	XSL_PATH			= "xsl";
	public static final String	DB_PATH				= "db";
	public static final String	LOG_PATH			= "log";
	public static final String	DOC_PATH			= "doc";
	public static final String	BATCH_PATH			= "batch";
	public static final String	FOLDER_PATH			= "Folder";
	public static final String	REPORT_PATH			= "Report";
    public static final String  LANG                = "LANG";
	public static final String	LICENSE_INFO_PATH	= "license.properties";
//	 試用次數檢核WORD
	public static final String	TRIAL				= "CD_DISTRIBUTE_ID";
	public static final int		MAX_TRIAL			= 11;

	public Config()
	{
	}
	/**
	 * Names match case-insensitively. For example, "log" yields dataFolder + separator + "log" +
	 * separator, and "xsl" yields user.dir + separator + "xsl" + separator. APP_PATH yields
	 * user.dir plus one separator, and the license file has no trailing separator.
	 */
	public static String getPath(String path)
	{
		String	userDir	= System.getProperty("user.dir");
		if (path.equalsIgnoreCase(APP_PATH)) return new StringBuilder(String.valueOf(userDir))
				.append(File.separator).toString();
		if (path.equalsIgnoreCase(LICENSE_INFO_PATH)) return new StringBuilder(
				String.valueOf(MainLauncher.dataFolder)).append(File.separator).append(
				path).toString();
		// 資料類文件夾放在數據目錄下，其餘放在程序目錄下
		if (path.equalsIgnoreCase(DB_PATH) || path.equalsIgnoreCase(FOLDER_PATH) || path.equalsIgnoreCase(LOG_PATH) || path.equalsIgnoreCase(REPORT_PATH) || path.equalsIgnoreCase(RES_PATH) || path.equalsIgnoreCase(TEMP_PATH)) return new StringBuilder(
				String.valueOf(MainLauncher.dataFolder)).append(File.separator).append(path)
				.append(File.separator).toString();
		return new StringBuilder(String.valueOf(userDir)).append(File.separator).append(
				path).append(File.separator).toString();
	}
	public static int getTrial(Connection con) throws SupportException
	{
		// The one-argument form counts one more use.
		return getTrial(con,1);
	}
	/**
	 * 試用次數加上 _i 並保存；超過限制或出錯時返回 -1
	 */
	public static int getTrial(Connection	con
			,int			_i) throws SupportException
	{
		try
		{
			Config	cg	= null;
			// When no counter has been stored yet, -1 is returned and no counter is created.
			if (!Config.isExists(con,TRIAL))
			{
//				 尚未保存試用次數
				return -1;
			}
			cg	= new Config();
			cg.setCfgName(TRIAL);
			cg.get(con);
			// The stored value must decrypt to a decimal integer; otherwise parsing throws and the
			// catch below returns -1.
			int	_val	= Integer.parseInt(
					Encryption.decrypt(
							cg.getCfgValue()));
			_val	+= _i;
			// The raised count is saved even at the limit, so later calls also return -1. With a
			// limit of 30 and a stored 29, adding 1 saves 30 and returns -1.
			if (_val>=TrialKeeper.trialLimit)
			{
				cg.setCfgValue(
						Encryption.encrypt(String.valueOf(_val)));
				cg.save(con);
				return -1;
			}
			else
			{
				cg.setCfgValue(
						Encryption.encrypt(String.valueOf(_val)));
				cg.save(con);
				return _val;
			}
		}
		catch (Exception e)
		{
			// Every failure, including SupportException, ends here as -1, so callers cannot tell
			// an error from a reached limit.
			e.printStackTrace();
			return -1;
		}
	}
	public void get(Connection con) throws SupportException
	{
		// Clearing first makes a missing preference read as empty rather than as a value left over
		// from an earlier call.
		this.setCfgValue("");
		// 試用次數保存在系統首選項中，其餘配置保存在數據庫
		if (this.getCfgName().equals("CD_DISTRIBUTE_ID"))
		{
			// systemRoot preferences are machine-wide rather than per user.
			Preferences prefs = Preferences.systemRoot();
			String sn = prefs.get("1372398200980256377", "");
			if (sn.length() != 0)
			{
				this.setCfgValue(sn);
			}
		}
		else
		{
			ConfigDAO _dao	= new ConfigDAO();

			_dao.get(con,this);
		}
	}
	public void del(Connection con) throws SupportException
	{
		ConfigDAO _dao	= new ConfigDAO();

		_dao.del(con,this);
	}
	public void save(Connection	con) throws SupportException
	{
		if (this.getCfgName().equals("CD_DISTRIBUTE_ID"))
		{
			Preferences prefs = Preferences.systemRoot();
			prefs.put("1372398200980256377", this.getCfgValue());
		}
		else
		{
			// Whether to insert or update is decided by counting rows with this name first.
			if (!Config.isExists(con,getCfgName()))
			{
				// 數據庫中沒有該名字則用ins，否則用upd
				ins(con);
			}
			else
			{
				upd(con);
			}
		}

	}
	public static boolean isExists(Connection con
			,String		_n) throws SupportException
	{
		// The trial name never reaches the database; it counts as existing only when a non-empty
		// value is stored under the preferences key.
		if (_n.equals("CD_DISTRIBUTE_ID"))
		{
			Preferences prefs = Preferences.systemRoot();
			String sn = prefs.get("1372398200980256377", "");
			if (sn.length() != 0)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		
		ConfigDAO _dao	= new ConfigDAO();
		// Any positive row count is treated as existing.
		if (_dao.count(con,_n)	== 0) return false;
		return true;
	}
	private void ins(Connection con) throws SupportException
	{
		ConfigDAO _dao	= new ConfigDAO();

		_dao.ins(con,this);
	}
	private void upd(Connection con) throws SupportException
	{
		ConfigDAO _dao	= new ConfigDAO();
		_dao.upd(con,this);
	}
	
	
	
	
	
    /**
     * CfgName
     */
    private String cfgName = new String();

    /**
     * get CfgName
     *
     * @return CfgName
     */
    public String getCfgName()    {
        return cfgName;
    }

    /**
     * set CfgName
     * @param _cfgname
     */
    public void setCfgName(String _cfgname)
    {
        cfgName = _cfgname;
    }
	
    
	
	
    /**
     * CfgValue
     */
    private String cfgValue = new String();

    /**
     * get CfgValue
     *
     * @return CfgValue
     */
    public String getCfgValue()    {
        return cfgValue;
    }

    /**
     * set CfgValue
     * @param _cfgvalue
     */
    public void setCfgValue(String _cfgvalue)
    {
        cfgValue = _cfgvalue;
    }
}
