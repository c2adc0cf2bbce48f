/*
 * Cleans up HTML fragments. trimSpaceBtwTag removes line breaks and the indentation after them
 * everywhere except inside paragraph elements, which it copies unchanged. Every parse overload
 * ends in the same JTidy setup: no doctype, raw characters, indented content, and XHTML output
 * unless told otherwise. The String form can also cut the result down to the inner content of
 * body, and it rewrites &nbsp; as &#160;. Each call builds its own Tidy, so calls share no state.
 */
package com.garsazo.catstudio.support;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.w3c.tidy.Configuration;
import org.w3c.tidy.Tidy;

public class HtmlParser {
		public static String trimSpaceBtwTag(String inputHtml){
			String strHtml = inputHtml;
			StringBuffer newHtml = new StringBuffer();
			int endIdx = -1;
			int startIdx = -1;
			// The tag test ignores case and matches any tag name that starts with p. If the input
			// has no such tag, the whole input is flattened here and the loop below never runs.
			if (strHtml.toUpperCase().indexOf("<P")== -1){
				newHtml.append(strHtml.replaceAll("\\\n\\s*", ""));//remove line breaks and the whitespace after them
			}
			// Each pass copies the text before the next paragraph with line breaks removed, then
			// copies the paragraph unchanged up to its closing tag. For example, "a\n
			// b<p>x\ny</p>\n c" becomes "ab<p>x\ny</p>c".
			while ((startIdx = strHtml.toUpperCase().indexOf("<P")) >=0 ){
				newHtml.append(strHtml.substring(0,startIdx).replaceAll("\\\n\\s*", ""));//remove line breaks and the whitespace after them
				String oneParagraph = strHtml.substring(startIdx);
				endIdx = oneParagraph.toUpperCase().indexOf("</P>");
				if (endIdx == -1) endIdx = oneParagraph.length() - "</P>".length();//unclosed: keep the rest as it is
				newHtml.append(strHtml.substring(startIdx, startIdx + endIdx + "</P>".length()));
				strHtml = strHtml.substring(startIdx + endIdx + "</P>".length());
			}
			// endIdx changes from -1 only when the loop has run. So the tail is appended here only
			// in that case, and input without paragraphs, already appended above, is not added
			// twice.
			if (endIdx != -1){
				newHtml.append(strHtml.replaceAll("\\\n\\s*", ""));//the text after the last paragraph
			}
			return newHtml.toString();		
		}
		
	  public static String parseNoXHTML(String input)
	  {
	  	return parse(input, true,false);
	  }
	  
	  public static String parse(String input)
	  {
	  	return parse(input, true);
	  }
	  
	  public static String parse(String input, boolean trimBodyTag)
	  {
	  	return parse(input, trimBodyTag, true);
	  }
		
	  public static String parse(String input, boolean trimBodyTag, boolean XHTML)
	  {
	  	StringBuffer output = new StringBuffer();
	  	
	  	Tidy tidy = new Tidy();
	  	
	  	//setting tidy options
	  	tidy.setDocType("omit");
	  	// RAW passes bytes through without character conversion. The input bytes come from
	  	// getBytes, which uses the platform default charset.
	  	tidy.setCharEncoding(Configuration.RAW);
	  	
	  	tidy.setQuiet(true);
	  	tidy.setShowWarnings(false);
	  	tidy.setIndentContent(true);
	  	tidy.setSmartIndent(true);
	  	tidy.setIndentAttributes(false);
	  	tidy.setWraplen(1024);
	  	if(XHTML){
	  		tidy.setXHTML(true);
	  	}
	  	else{
	  		tidy.setXHTML(false);
	  	}
	  	ByteArrayInputStream is = new ByteArrayInputStream(input.getBytes());
	  	ByteArrayOutputStream os = new ByteArrayOutputStream();
	    
	    tidy.parse(is, os);
	    
	    String tmpString = os.toString();
	    
	    if(trimBodyTag)
	    {
	    	// Keeps only the text between the closing bracket of the opening body tag and the
	    	// closing body tag, which drops the html and head wrapper that Tidy adds.
	    	if(tmpString.indexOf("<body") >= 0){
	    		int startBodyTag = tmpString.indexOf("<body");
	    		tmpString = tmpString.substring(startBodyTag);
	    		int endBodyTagBracket = tmpString.indexOf(">");
	    		int startClosingBodyTag = tmpString.indexOf("</body>");
	    		tmpString = tmpString.substring(endBodyTagBracket+1,startClosingBodyTag);	    		
	    	}
	    }
	    
	    // &nbsp; is a named HTML entity that XML does not predefine, so the numeric form keeps the
	    // output usable as XHTML.
	    output.append(tmpString.replaceAll("&nbsp;", "&#160;"));
	    return output.toString();	    
	  }
	  
	  public static void parse(InputStream is, OutputStream os)
	  {
	  	HtmlParser.parse(is, os, true);
	  }
	  
	  /**
	   * Uses the same Tidy settings as the String form but streams straight from is to os, with no
	   * body trimming and no entity rewriting.
	   */
	  public static void parse(InputStream is, OutputStream os, boolean XHTML)
	  {
	  	Tidy tidy = new Tidy();
	  	
	  	//setting tidy options
	  	tidy.setDocType("omit");
	  	tidy.setCharEncoding(Configuration.RAW);
	  	
	  	tidy.setQuiet(true);
	  	tidy.setShowWarnings(false);
	  	tidy.setIndentContent(true);
	  	tidy.setSmartIndent(true);
	  	tidy.setIndentAttributes(false);
	  	tidy.setWraplen(1024);
	  	if(XHTML){
	  		tidy.setXHTML(true);
	  	}
	  	else{
	  		tidy.setXHTML(false);
	  	}
	    
	    tidy.parse(is, os);
	  }

}
