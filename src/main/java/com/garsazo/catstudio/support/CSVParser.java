/*
 * Reads a CSV file line by line into lists of trimmed column strings, and can take the first
 * non-blank line as headers. Call parse before reading rows or headers. The lists start empty and
 * each parse appends to them, so parsing twice doubles the rows.
 */
package com.garsazo.catstudio.support;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class CSVParser{
	private File csvFile;
	private ArrayList rows;
	private ArrayList headers;
	private boolean hasHeader;
	
	public CSVParser(File csvFile){
		this(csvFile, false);
	}
	
	public CSVParser(File csvFile, boolean hasHeader){
		this.csvFile = csvFile;
		this.rows = new ArrayList();
		this.headers = new ArrayList();
		this.hasHeader = hasHeader;
	}
	
	public void parse() throws SupportException {
		BufferedReader buffered = null;
		try{
			FileReader reader = new FileReader(this.csvFile);
			buffered = new BufferedReader(reader);
			
			String line = null;
			long row = 0;
			
			while((line = buffered.readLine()) != null){
				// Blank or whitespace-only lines are skipped and not counted in row, so the header
				// is the first non-blank line.
				if(line.trim().length() > 0){
					
					// split on the commas outside quotes, then drop the quotes
					String[] columns = (line.trim()).split(",(?=([^\"]*\"[^\"]*\")*[^\"]*$)");
					for(int i = 0; i < columns.length; i++){
						// The lookahead splits on a comma only when an even number of quotes
						// follows it, so a,"b,c",d gives a, b,c and d. Every double quote is then
						// removed, escaped pairs included. split also drops trailing empty
						// columns, so a,b,, gives two columns.
						columns[i] = columns[i].replaceAll("\"","");
					}
					
					if(hasHeader){
						if(row == 0){
							for(int i = 0; i < columns.length; i++){
								headers.add(columns[i].trim());
							}
						}
						else{	
							
							ArrayList columnList = new ArrayList();
							
							for(int i = 0; i < columns.length; i++){
								columnList.add(columns[i].trim());
							}
							
							this.rows.add(columnList);
						}
					}
					else{
						ArrayList columnList = new ArrayList();

						for(int i = 0; i < columns.length; i++){
							columnList.add(columns[i].trim());
						}
						
						this.rows.add(columnList);
					}
					
					row++;
				} 
			}
		}
		catch(IOException ioe){
			// Rows read before an IO failure stay in the list.
			throw new SupportException(ioe);
		}
		finally{
			if(buffered != null){
				// A failure on close is ignored so it cannot replace the parse result or the
				// exception already thrown.
				try{
					buffered.close();
				}
				catch(IOException ioe){}
			}
		}
	}
	
	public ArrayList getHeaders(){
		return this.headers;
	}
	
	public ArrayList getRows(){
		return this.rows;
	}

	public long getNumRow(){
		if(hasHeader){
			// the header line is kept in headers, not in rows
			return rows.size();
		}
		else{
			return rows.size();
		}
	}
	
	/**
	 * Counts header names, so this stays 0 for a parser built without a header.
	 */
	public long getNumColumn(){
		return headers.size();
	}
}
