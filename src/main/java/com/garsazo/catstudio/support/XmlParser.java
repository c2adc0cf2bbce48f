package com.garsazo.catstudio.support;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import javax.xml.transform.Result;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Transforms XML with an XSL stylesheet.
 */
public class XmlParser {

    /**
     * Transforms the xml with the stylesheet.
     * 
     * @return the result text, which is also written to out
     */
    public static String parse(String xml, File xsl, Writer out) throws SupportException {
        StringWriter result = new StringWriter();
        transform(xml, xsl, new StreamResult(result));
        try {
            out.write(result.toString());
            out.flush();
        } catch (IOException e) {
            throw new SupportException(e);
        }
        return result.toString();
    }

    /**
     * Transforms the xml with the stylesheet into the file out.
     */
    public static void parse(String xml, File xsl, File out) throws SupportException {
        // an open stream: xalan 2.4.1 cannot open a file from its "file:/" system id
        try {
            OutputStream os = new FileOutputStream(out);
            try {
                transform(xml, xsl, new StreamResult(os));
            } finally {
                os.close();
            }
        } catch (IOException e) {
            throw new SupportException(e);
        }
    }

    private static void transform(String xml, File xsl, Result result) throws SupportException {
        try {
            TransformerFactory.newInstance().newTransformer(new StreamSource(xsl))
                    .transform(new StreamSource(new StringReader(xml)), result);
        } catch (TransformerException e) {
            throw new SupportException(e);
        }
    }
}
