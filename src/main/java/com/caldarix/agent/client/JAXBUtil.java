/*
 * Reads and writes JAXB-annotated objects as XML files. Each call builds a fresh JAXBContext, from
 * the object's runtime class when writing and from the given class when reading. marshal writes
 * indented output, and both methods log failures with the file name before rethrowing them.
 */
package com.caldarix.agent.client;

import java.io.File;
import java.io.FileOutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

@SuppressWarnings("rawtypes")
public class JAXBUtil<T>
{
	private JAXBUtil()
	{
	}

	/**
	 * Failures are logged and rethrown to the caller. The output stream is closed on every path.
	 */
	public static void marshal(Object obj, String outputFileName) throws javax.xml.bind.JAXBException, java.io.FileNotFoundException, Exception
	{
		try
		{
			JAXBContext ctx = JAXBContext.newInstance(obj.getClass());
			Marshaller m = ctx.createMarshaller();
			m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
			try (FileOutputStream out = new FileOutputStream(outputFileName)) {
				m.marshal(obj, out);
			}
		}
		catch(Exception e)
		{
			AgentLogger.getLogger().writeErrorToLog(
					   e,
					   "Error during Marshal of " + " :: " + outputFileName + " file");
			throw e;
		}
	}
	@SuppressWarnings("unchecked")	
	public static <T> T unmarshal(Class clazz, String fileName) throws javax.xml.bind.JAXBException, Exception
	{
		try
		{
			JAXBContext ctx = JAXBContext.newInstance(clazz);
			Unmarshaller u = ctx.createUnmarshaller();
			
			File f = new File(fileName);
			
			// The cast is unchecked, so a type mismatch surfaces as a ClassCastException where the
			// caller assigns the result.
			return (T)u.unmarshal(f);
		}
		catch(Exception e)
		{
			AgentLogger.getLogger().writeErrorToLog(
					   e,
					   "Error during UnMarshal of " + " :: " + fileName + " file");
			throw e;
		}
	}
}
