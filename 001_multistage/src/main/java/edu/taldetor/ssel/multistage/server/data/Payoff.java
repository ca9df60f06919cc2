/*
 * Abstract base for payoff calculation. The constructor loads the given file as Java properties,
 * the accessors let callers read or replace that table, and subclasses must implement getPayoffs.
 */
package edu.taldetor.ssel.multistage.server.data;

import edu.taldetor.ssel.multistage.shared.network.MSConstants;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Category;

public abstract class Payoff
{

	protected File paramsFile;
	protected Properties props;
	
	/**
	 * A missing or unreadable file is only logged, and both paramsFile and props then stay null.
	 */
	public Payoff(File paramsFile)
	{
		try
		{
			FileInputStream in = new FileInputStream(paramsFile);
			Properties props = new Properties();
			props.load(in);
			this.paramsFile = paramsFile;
			this.props = props;
		}
		catch (Exception e)
		{
			log.error("Could not find the properties file when passed to Payoff class"+MSConstants.newline+e);
		}
	}

	public void setProperties(Properties props)
	{
		this.props = props;
	}

	public Properties getProperties()
	{
		return props;
	}
	
	public abstract float[] getPayoffs(Vector players);
	
	private static Category log = Category.getInstance(Payoff.class);
}
