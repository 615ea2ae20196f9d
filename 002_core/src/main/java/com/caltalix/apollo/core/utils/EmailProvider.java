/*
 * Sends an HTML email over SMTP with JavaMail, configured by host, port, credentials and two
 * flags. Callers create an instance, either directly or through the factory methods preset for two
 * public SMTP hosts on port 587. They then set the username and password and call send. Each send
 * builds a fresh Session from the current fields, so changes made through setters apply to the
 * next send.
 */
package com.caltalix.apollo.core.utils;

import java.util.Properties;

import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class EmailProvider {

	
	private String server;
	private String port;
	private String username;
	private String password;
	/**
	 * These flags are wrappers, and send treats null as false, because only Boolean.TRUE enables a
	 * feature.
	 */
	private Boolean enableTLS;
	private Boolean enableAuth;
	
	public EmailProvider() {
	}
	/**
	 * The port is kept as a string because it is placed into the JavaMail properties as given.
	 */
	public EmailProvider(String server,String port) {
		this.server = server;
		this.port = port;
	}
	
	
	/**
	 * Auth and STARTTLS are enabled, but the username and password must still be set before send.
	 */
	public static EmailProvider createGmail() {
		
		EmailProvider gmail = new EmailProvider("smtp.gmail.com", "587" );
		gmail.setEnableAuth(true);
		gmail.setEnableTLS(true);
		return gmail;
	}

	public static EmailProvider createHotmail() {
		
		EmailProvider hotmail = new EmailProvider("smtp.live.com", "587" );
		hotmail.setEnableAuth(true);
		hotmail.setEnableTLS(true);
		return hotmail;
	}

	
	/**
	 * Send email
	 * 
	 * @param from
	 * @param tos
	 * @param title
	 * @param content
	 * @return
	 */
	public boolean send(String from, String[] tos, String title, String content) {
		
        Properties props = new Properties();
		props.put("mail.smtp.auth", Boolean.TRUE.equals(this.enableAuth)?"true":"false");
		props.put("mail.smtp.starttls.enable", Boolean.TRUE.equals(this.enableTLS)?"true":"false");
		props.put("mail.smtp.host", server);
		props.put("mail.smtp.port", port);		
        
        Session session = null;
        // With auth enabled, the Authenticator reads username and password from this instance when
        // the transport asks for them.
        if(Boolean.TRUE.equals(this.enableAuth)) {
            session = Session.getInstance(props, 
                  new Authenticator(){
                    protected PasswordAuthentication getPasswordAuthentication() {
                        return new PasswordAuthentication(username, password);
                    }});
        }else {
        	session = Session.getInstance(props);
        }
  
        try {
            Message msg = new MimeMessage(session);
            msg.setFrom(new InternetAddress(from));
            // Every recipient is placed in TO; an address that fails to parse throws
            // AddressException, so nothing is sent and false is returned.
            Address[] tosAddr = new Address[tos.length];
            for(int i=0; i<tos.length; i++) {
                tosAddr[i] =  new InternetAddress(tos[i]);
            }
            msg.setRecipients(Message.RecipientType.TO, tosAddr);
            msg.setSubject(title);
            
    		MimeBodyPart messageBodyPart = new MimeBodyPart();
    		// The body is a single multipart part typed text/html, so the content is rendered as
    		// HTML.
    		messageBodyPart.setContent(content, "text/html"); 
    		Multipart multipart = new MimeMultipart();
    		multipart.addBodyPart(messageBodyPart);
            msg.setContent(multipart);

            // Transport.send connects using the session properties and sends the message;
            // messaging failures are printed and reported as false rather than thrown.
            Transport.send(msg);  
            return true;

        } catch (AddressException e) {
            e.printStackTrace();
        } catch (MessagingException e) {
            e.printStackTrace();
        }
		return false;
	}
	
	
	public String getServer() {
		return server;
	}
	public void setServer(String server) {
		this.server = server;
	}
	public String getPort() {
		return port;
	}
	public void setPort(String port) {
		this.port = port;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public Boolean getEnableTLS() {
		return enableTLS;
	}
	public void setEnableTLS(Boolean enableTLS) {
		this.enableTLS = enableTLS;
	}
	public Boolean getEnableAuth() {
		return enableAuth;
	}
	public void setEnableAuth(Boolean enableAuth) {
		this.enableAuth = enableAuth;
	}


	/**
	 * Demonstrates the expected call order: factory, credentials, then send.
	 */
	public static void main(String[] args) {
		EmailProvider e = EmailProvider.createHotmail();
		e.setUsername("sender@mail.example");
		e.setPassword("PASSWORD_PLACEHOLDER");
		
		e.send("sender@mail.example", new String[] {"recipient@mail.example"}, "This is a test email", "Can you see me?");
		
	}


}
