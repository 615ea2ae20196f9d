package com.caltalix.apollo.core;

import com.caltalix.apollo.core.utils.CryptFactory;
import com.caltalix.apollo.core.utils.DateTimeHelper;
import com.caltalix.apollo.core.utils.InternetUtils;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * Unit tests for the core utilities.
 */
public class AppTest
    extends TestCase
{
    /**
     * Create the test case
     *
     * @param testName name of the test case
     */
    public AppTest( String testName )
    {
        super( testName );
    }
    /**
     * @return the suite of tests being tested
     */
    public static Test suite()
    {
        return new TestSuite( AppTest.class );
    }

    public void testApp()
    {
        assertTrue( true );
    }
    
    /*************************************************
     * Testing DateTimeHelper
     ************************************************/
    public void testCurrentUTCDatetime() {
    	// Prints only and asserts nothing, so this test fails only if formatting throws.
    	System.out.println(DateTimeHelper.getFmtCurrentUTCDateTime());
    }
    
    public void testAES() {
    	String source = "1234qwerty";
    	String encrypted = CryptFactory.aesEncrypt(source);
		String decrypted = CryptFactory.aesDecrypt(encrypted);
		
		// Round trip: decrypting the encrypted text must give back the original string.
		assertEquals(source, decrypted);
    }
    
    public void testInternetUtils(){
    	String domain = "192.168.138.202";
		String port = "7051";
		// Passes only when something accepts TCP connections at this address and port within five
		// seconds.
		boolean con = InternetUtils.test(domain, port);
		
		assertEquals(true, con);
    }
}
