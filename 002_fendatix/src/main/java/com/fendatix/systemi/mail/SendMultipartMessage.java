package com.fendatix.systemi.mail;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.common.Controller;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.activation.MimetypesFileTypeMap;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * A generic utility class to send multi part messages. 3 types of Mime
 * messages, multipart-mixed, multipart-related & multipart-alternative, can be
 * generated and sent.
 * <P>
 * The class supports adding of file & url attachments to the messages. The
 * attachments can be very flexibly loaded. Clients can set byte array, file
 * object or url object which points to the location of the attachment.
 * <P>
 * Additionally, this class also allows adding of user defined Mime parts.
 */

public class SendMultipartMessage {
    
    /**
     * Priority Constants
     */
    /**
     * A high priority message. X-Priority header is 1.
     */
    public static final int PRTY_HIGH = 1;
    /**
     * The normal priority message. X-Priority header is 3.
     */
    public static final int PRTY_NORMAL = 2;
    /**
     * A low priority message. X-Priority header is 5.
     */
    public static final int PRTY_LOW = 3;
    
    /**
     * Shared by all instances. It derives a content type from a file name's extension, such as
     * "report.pdf", for stream and URL attachments that have a filename.
     */
    protected static final MimetypesFileTypeMap typeMap =
            new MimetypesFileTypeMap();
    /**
     * Integer constant for HTML mail.
     */
    public final static int MULTIPART_ALTERNATIVE = 0;
    /**
     * Integer constant for HTML mail with Inline images.
     */
    public final static int MULTIPART_RELATED = 2;
    /**
     * Integer constant for Mail with file attachments.
     */
    public final static int MULTIPART_MIXED = 1;
    
    /**
     * Class constructor.
     *
     * @param session
     *            Mail Session for which the message is created
     * @param txtmsg
     *            Message text
     * @param attachments
     *            List of com.fendatix.systemi.mail.MailAttachment objects
     * @param messageType
     *            One of the MULTIPART_* constants. User
     *            MULTIPART_ALTERNATIVE if there are no attachments.
     *            MULTIPART_RELATED contains many relative inline image & other
     *            attachments. MULTIPART_MIXED contains one or more Mail
     *            attachments.
     */
    public SendMultipartMessage(Session session, String theMailServer,
            String txtmsg, Vector attachments, int messageType,
            String sourceClassName, long msgId) {
        // Delegates with PRTY_NORMAL and no encoding, so the text is encoded with the default
        // iso-8859-1 encoding.
        this(session, theMailServer, txtmsg, attachments, messageType,
                PRTY_NORMAL, (String) null, sourceClassName, msgId);
    }
    
    /**
     * Constructor with Priority
     *
     * @param session
     * @param txtmsg
     * @param attachments
     * @param messageType
     * @param messagePriority
     */
    public SendMultipartMessage(Session session, String theMailServer,
            String txtmsg, Vector attachments, int messageType,
            int messagePriority, String sourceClassName, long msgId) {
        this(session, theMailServer, txtmsg, attachments, messageType,
                messagePriority, (String) null, sourceClassName, msgId);
    }
    
    /**
     * Extended constructor with explicite specification of encoding
     *
     * @param session
     * @param txtmsg
     * @param attachments
     * @param messageType
     * @param messagePriority
     * @param encoding
     */
    public SendMultipartMessage(Session session, String theMailServer,
            String txtmsg, Vector attachments, int messageType,
            int messagePriority, String encoding, String sourceClassName,
            long msgId) {
        // Fields are assigned before the encoding step because content is only set when a
        // non-empty encoding converts the text without error. Otherwise the encoding field keeps
        // its default of iso-8859-1.
        this.session    = session;
        this.attachments    = attachments;
        this.messageType    = messageType;
        this.messagePriority= messagePriority;
        // An unknown charset name makes getBytes throw. The exception is swallowed, content stays
        // null, and the fallback below applies.
        if (encoding != null && encoding.length() > 0) {
            this.encoding   = encoding;
            try {
                content = txtmsg.getBytes(encoding);
            } catch (Exception e) {}
        }
        // Content is already non-null here, so a later setEncoding call throws unless resetContent
        // is called first.
        if (content == null) {
            // either no encoding was specified or conversion with
            // this encoding failed -> use iso-8859-1
            content = txtmsg.getBytes(StandardCharsets.ISO_8859_1);
        }
        // These are the JVM-wide system properties. The SMTP host and timeout written here are
        // seen by every session built from System.getProperties(), not just this message.
        Properties props = System.getProperties();
        props.put("mail.smtp.host", theMailServer);
        setTimeout(props);
        // The cases use the literal values of the MULTIPART_* constants. Any other value builds a
        // plain MimeMultipart, which JavaMail gives the subtype "mixed".
        switch (messageType) {
            case 0: // MULTIPART_ALTERNATIVE
                mp = new MimeMultipart("alternative");
                break;
            case 2: // MULTIPART_RELATED
                mp = new MimeMultipart("related");
                break;
            case 1: // MULTIPART_MIXED
            default:
                mp = new MimeMultipart();
                break;                
        }
        message = new MimeMessage(session);
        
        this.sourceClassName = sourceClassName;
        this.messageId = msgId;
    }
    
    /**
     * Class constructor.
     *
     * @param session
     *            Mail Session for which the message is created
     * @param txtmsg
     *            Message text
     * @param attachments
     *            List of com.fendatix.systemi.mail.MailAttachment objects
     * @param messageType
     *            One of the MULTIPART_* constants. User
     *            MULTIPART_ALTERNATIVE if there are no attachments.
     *            MULTIPART_RELATED contains many relative inline image & other
     *            attachments. MULTIPART_MIXED contains one or more Mail
     *            attachments.
     */
    public SendMultipartMessage(Session session, String theMailServer,
            StringBuffer txtmsg, Vector attachments, int messageType,
            String sourceClassName, long msgId) {
        // The buffer is copied to a String once. Later changes to it do not affect the message.
        this(session, theMailServer, txtmsg.toString(), attachments,messageType,
                sourceClassName, msgId);
    }
    
    /**
     * Constructor with Priority
     *
     * @param session
     * @param txtmsg
     * @param attachments
     * @param messageType
     * @param messagePriority
     */
    public SendMultipartMessage(Session session, String theMailServer,
            StringBuffer txtmsg, Vector attachments, int messageType,
            int messagePriority, String sourceClassName, long msgId) {
        this(session, theMailServer, txtmsg.toString(), attachments, messageType,
                messagePriority, (String) null, sourceClassName, msgId);
    }
    
    /**
     * Constructor by keeping message open for future use
     * The mime type of the message will be MULTIPART_ALTERNATIVE (therefore
     * mp will automatically set to multipart/alternative)
     * The main message body can be set by using the addMIME attachment
     * method, but attachments cannot be discriminated (Message body means
     * a TEXT_STRING-MIME type for which the subtype is set to alternatiive)
     * To set the message body we use the addMIME attachment and set the MIME
     * type to TEXT_STRING. Each attachment set after this will be added to
     * another multipart/related.
     */
    public SendMultipartMessage(Session session, Vector attachments,
            String theMailServer, String sourceClassName, long msgId) {
        // This form sets no content and no message type, and the encoding keeps its default. The
        // body must be supplied later, through setContent or addMimeBodyPart.
        this.session    = session;
        this.attachments = attachments;
        this.mailServer = theMailServer;
        Properties props = System.getProperties();
        props.put("mail.smtp.host", theMailServer);
        setTimeout(props);
        mp      = new MimeMultipart("alternative");
        message = new MimeMessage(session);
        this.sourceClassName = sourceClassName;
        this.messageId = msgId;
    }

    /**
     * Constructor by keeping message open for future use
     * The multipart of the message is created with the given subtype.
     */
    public SendMultipartMessage(Session session, Vector attachments,
            String theMailServer, String subMimeType,String sourceClassName, long msgId) {
        this.session    = session;
        this.attachments = attachments;
        this.mailServer = theMailServer;
        Properties props = System.getProperties();
        props.put("mail.smtp.host", theMailServer);
        setTimeout(props);
        // The subtype is used as given, for example "related" or "mixed". It can still be changed
        // later through setSubType.
        mp = new MimeMultipart(subMimeType);
        message= new MimeMessage(session);
        this.sourceClassName = sourceClassName;
        this.messageId = msgId;
    }
    
    /**
    * Method to retrive the timeout period for sending a mail
    * and set in the properties props.
    * @param props The properties to be set for the mail.
    * 
    */
    public void setTimeout(Properties props) {
        // The value is copied unchanged into mail.smtp.timeout, which JavaMail reads as
        // milliseconds. A null or empty value leaves any existing setting in the system properties
        // in place.
        String timeProp = Controller.getProperty("SMTP_TIMEOUT");
        Logger.debug(CLASS_ID, "timeout Property: "+timeProp, null);
        
        if (timeProp != null && timeProp.length() > 0)  {
            Logger.debug(CLASS_ID,"timeProp: "+timeProp+" has been set", null);
            // Set This in the properties
            props.put("mail.smtp.timeout",timeProp);
        }
    }
    
    /**
     * Setter to set the Encoding option
     *
     * @param enc to be set
     * @throws runtime exception when content is already available
     */
    public void setEncoding(String enc) {
        // The encoding must be chosen before any content exists, because content is stored as
        // bytes already encoded.
        if (content != null) {
            throw new RuntimeException(
                    "Content is already set and encoding can't be changed.");
        }
        // A null argument keeps the current encoding rather than clearing it.
        if (enc != null) {
            encoding = enc;
        }
    }
    
    /**
     * Setter for the Blind Carbon Copy option
     *
     * @param bcc
     */
    public void setBcc(String bcc) {
        this.bcc = bcc;
    }
    
    /**
     * Setter for the Carbon Copy option
     *
     * @param cc
     */
    public void setCC(String cc) {
        this.cc = cc;
    }
    
    /**
     * Setter for the sender email ID
     *
     * @param from
     */
    public void setFrom(String from) {
        this.from = from;
    }
    
    /**
     * Setter for the email Subject
     *
     * @param subject
     */
    public void setSubject(String subject) {
        this.subject = subject;
    }
    
    /**
     * Setter for the message body. This message body can be either any of
     * the Mime Type, based on how this class is used.
     *
     * @param content
     */
    public void setContent(byte [] content) {
        // Each call logs a stack trace at debug level so the caller can be identified.
        Logger.debug(CLASS_ID, "to catch", new Exception("Trace of setContent"));
        this.content = content;
    }
    
    /**
     * Set the content based on the supported encoding
     *
     * @param str
     */
    public void setContent(String str) {
        // When the encoding is null or iso-8859-1, the text is converted explicitly to Latin-1.
        if ((encoding != null) && (!"iso-8859-1".equalsIgnoreCase(encoding))) {
            try {
                content = str.getBytes(encoding);
            } catch (Exception e) {
                content = str.getBytes();
            }
        } else {
            content = str.getBytes(StandardCharsets.ISO_8859_1);
        }
    }
    
    /**
     * Set the Mime type for this message.
     *
     * @param type
     */
    public void setType(String type) {
        this.type = type;
    }
    
    /**
     * Setter for the mail destination. The String passed to this method can
     * be multiple email Ids separated by either semicolon (;) or comman (,).
     *
     * @param to
     */
    public void setTo(String to) {
        setTo(to, null);
    }
    
    /**
     * Setter for the mail destination with explicite specification of the
     * target name. The String passed to this method can be multiple email Ids
     * separated by either semicolon (;) or comman (,).
     *
     * @param to
     * @param toName
     */
    public void setTo(String to, String toName) {
        this.to = to;
        if (toName != null) {
            this.to = toName + ':' + this.to;
        }
    }
    
    /**
     * Setter for the message priority of the new message created
     *
     * @param messagePriority
     */
    public void setPriority(int messagePriority) {
        this.messagePriority = messagePriority;
    }
    
    /**
     * Generate the mail headers for the message to be sent
     */
    public void setHeaders() {
        InternetAddress toArray[] = null;
        InternetAddress ccArray[] = null;
        InternetAddress bccArray[] = null;
        InternetAddress fromArr[] = null;
        // A null field becomes a placeholder address. An empty string or one made only of
        // separators yields null, and no sender is then set.
        fromArr = getInternetAddresses(from);
        bccArray = getInternetAddresses(bcc);
        ccArray = getInternetAddresses(cc);
        toArray = getInternetAddresses(to);
        // A MessagingException ends only the group of headers in which it occurs and is ignored.
        // The later groups, including the date and priority, are still set.
        try {
            if (fromArr != null) {
                message.setFrom(fromArr[0]);
            }
            message.setRecipients(Message.RecipientType.TO, toArray);
            message.setRecipients(Message.RecipientType.CC, ccArray);
            message.setRecipients(Message.RecipientType.BCC, bccArray);
            // For any other charset, JavaMail encodes the subject in that charset, so non-Latin
            // text survives transport.
            if (encoding == null || "iso-8859-1".equalsIgnoreCase(encoding)) {
                message.setSubject(subject);
            } else {
                ((MimeMessage)message).setSubject(subject, encoding);
            }
        } catch (MessagingException me) {}
        try {
            
            message.setHeader("X-Mailer",
                    "Acme Enterprise Compliance Platform 3.7.0");
            message.setHeader("MS-Version",
                    "Acme Enterprise Compliance Platform "+
                    "Enterprise Compliance Platform 3.7.0.1101.125 : 2007/02/09 07:29:00 ");
            
            // Set the host onto which the mail was generate
            String protocol = "http"+ ("s".equals(
                    Controller.getProperty("SECURE_OPTION")) ? "s" : "");
            String host = Controller.getProperty("HOST");
            String localhost  = (host == null) ? null : protocol + "://" +
                    host;
            if (localhost != null) {
                message.setHeader("MS-Host",localhost);
            } else {
                message.setHeader("MS-Host","undefined");
            }
            // Lets a received mail be matched back to the id supplied by the caller.
            message.setHeader("MS-MessageId",
                    new Long(messageId).toString());
            if (isZaplet()) {
            }
        } catch (MessagingException me) {}
        try {
            message.setSentDate(new Date());
            // Runs after the fixed headers so the priority headers reflect the priority set most
            // recently.
            setPriority();
            setFlags();
        } catch (MessagingException me) {}
        
    }
    
    /**
     * A helper method for setting various priority headers
     *
     * @throws MessagingException
     */
    protected void setPriority() throws MessagingException {
        // The constants 1, 2 and 3 map to X-Priority values 1, 3 and 5.
        switch (messagePriority) {
            case PRTY_HIGH: {
                message.setHeader("X-Priority", "1 (Highest)");
                message.setHeader("Importance", "High");
                break;
            }
            case PRTY_LOW: {
                message.setHeader("X-Priority", "5 (Low)");
                message.setHeader("Importance", "Low");
                break;
            }
            case PRTY_NORMAL: {
                message.setHeader("X-Priority", "3 (Normal)");
                message.setHeader("Importance", "Normal");
                break;
            }
            // An unknown priority adds no priority headers at all.
            default: {
                break;
            }
        }
    }
    
    /**
     * Method to set future message flags here.
     * By default this methods does nothing.
     *
     * @throws javax.mail.MessagingException
     */
    protected void setFlags() throws MessagingException {}
    
    /**
     * This method is used to create a MimeBodyPart from the given content
     * using the current type
     *
     * @param content
     */
    public void addMimeBodyPart(byte[] content) {
        try {
            // Without a type, the exception is caught below and the body is silently left out, so
            // setType must be called before generateMessage.
            if (type == null) {
                throw new MessagingException("Content type is null");
            }
            MimeBodyPart mbp = new MimeBodyPart();
            mbp.setDataHandler(new DataHandler(new ByteArrayDataSource(
                    content, type)));
            mbp.setHeader("Content-Type", type);
            mp.addBodyPart(mbp);
        } catch (MessagingException me) {}
    }
    
    /**
     * Adds all the attachments to the message
     */
    public void addAttachments() {
        // Attachments are added in vector order. A null vector means no attachments.
        if (attachments!=null)  {
            for (int i=0; i< attachments.size(); i++) {
                addMIMEAttachment((MailAttachment)attachments.
                        elementAt(i));
            }
        }
    }
    
    /**
     * Main logic for determining the
     * method to invoke for getting the file attachement and then
     * attaching to the mail message
     *
     * @param mailAttachment
     */
    protected void addMIMEAttachment(MailAttachment mailAttachment) {
        try {
            // Dispatch goes by the runtime class of the attachment object. A null attachment or an
            // unsupported class ends in the catch below and is only logged.
            Object  att        = mailAttachment.getAttachment();
            int     attType    = mailAttachment.getAttachmentType();
            String  attFileName= mailAttachment.getAttachmentFileName();
            if      (att instanceof String)
                addMimeMultipart(
                        (String)att,
                        MailAttachment.getMIMEStringByType(attType),
                        attFileName);
            else if (att instanceof byte[])
                addMimeMultipart(
                        (byte[])att,
                        MailAttachment.getMIMEStringByType(attType),
                        attFileName);
            else if (att instanceof File)
                addMimeMultipart(
                        (File)att, attType,
                        MailAttachment.getMIMEStringByType(attType),
                        attFileName);
            else if (att instanceof URL)
                addMimeMultipart(
                        (URL)att, attType,
                        MailAttachment.getMIMEStringByType(attType),
                        attFileName);
            else if (att instanceof InputStream)
                addMimeMultipart(
                        (InputStream)att, attType,
                        MailAttachment.getMIMEStringByType(attType),
                        attFileName);
            else
                throw new
                        Exception("Not supported " + "attachment type: "
                        + att.getClass().getName());
        } catch (Exception e) {
            Logger.error(CLASS_ID,
                    "Error while adding " + "MIME attachment:" + mailAttachment, null);
        }
    }
    
    /**
     * Method to add a File MIME attachment, Its directed to the private
     * overloaded methods based on the attachment type
     *
     * @param file
     * @param attachmentType
     * @param mimeType
     * @param filename
     */
    protected void addMimeMultipart(File file, int attachmentType,
            String mimeType, String filename) {
        
        try {
            switch (attachmentType) {
                // Image attachments get a Content-ID in angle brackets, built from the data
                // source's name, so HTML in the same multipart can refer to them with "cid:".
                case MailAttachment.IMAGE_FILE : // image attachment
                    ImageDataSource ids = new ImageDataSource(
                            file.getAbsolutePath(), filename);
                    
                    MimeBodyPart mbp = new MimeBodyPart();
                    mbp.setDataHandler(new DataHandler(ids));
                    mbp.addHeader("Content-Type", ids.getContentType());
                    
                    // Add the Cid for the image
                    mbp.addHeader("Content-ID","<" + ids.getName() + '>');
                    
                    // Add the bodyPart to the Mime message
                    mp.addBodyPart(mbp);
                    break;
                
                default :
                    // Other file attachments get no explicit Content-Type header. The type comes
                    // from the FileDataSource.
                    FileDataSource fds = new FileDataSource(file);
                    MimeBodyPart mbp2 = new MimeBodyPart();
                    mbp2.setDataHandler(new DataHandler(fds));
                    mp.addBodyPart(mbp2);
                    break;
            }
        } catch (MessagingException me) {
            Logger.error(CLASS_ID,
                    "Error while attaching Multipart attachment:", null);
        }
    }
    
    /**
     * Method to add a Mime Type text attachment
     *
     * @param content
     * @param mimeType
     * @param filename
     */
    protected void addMimeMultipart(String content, String mimeType,
            String filename) {
        try {
            // The data source uses the message's own type field, while the header below uses the
            // mimeType argument.
            TextDataSource tds = new TextDataSource(
                    content, type, encoding);
            MimeBodyPart mbp = new MimeBodyPart();
            mbp.setDataHandler(new DataHandler(tds));
            mbp.addHeader("Content-Type", mimeType +
                    ((filename == null) ? "" : "; name=\"" + filename + '"'));
            // The transfer encoding is always base64 for text attachments.
            mbp.addHeader("Content-Transfer-Encoding", "base64");
            mbp.setFileName(filename);
            // Each text attachment is wrapped in a new multipart/related, which then becomes mpa.
            // Stream and URL attachments added after it go into this nested part instead of mp, so
            // attachment order decides where they end up.
            mpa = new MimeMultipart("related");
            mpa.addBodyPart(mbp);
            mbp = new MimeBodyPart();
            mbp.setContent(mpa);
            mp.addBodyPart(mbp);
        } catch (MessagingException me) {
            Logger.error(CLASS_ID,
                    "Error while attaching Multipart attachment:", null);
        }
    }
    
    /**
     * Method to add a Mime Type byte[] attachment
     *
     * @param content
     * @param mimeType
     * @param filename
     */
    protected void addMimeMultipart(byte [] content, String mimeType,
            String filename) {
        try {
            ByteArrayDataSource ios;
            // Byte array attachments go straight into mp, with no Content-ID.
            ios = new ByteArrayDataSource(content, mimeType);
            MimeBodyPart mbp = new MimeBodyPart();
            mbp.setDataHandler(new DataHandler(ios));
            mbp.addHeader("Content-Type", mimeType +
                    ((filename == null) ? "" : "; name=\"" + filename + '"'));
            mbp.setFileName(filename);
            mp.addBodyPart(mbp);
        } catch (Exception e) {
            Logger.error(CLASS_ID,
                    "Error while adding " + "Multipart Binary byte array:", null);
        }
    }
    
    /**
     * Method to add a Input Stream attachment
     *
     * @param content
     * @param attachmentType
     * @param mimeType
     * @param filename
     */
    protected void addMimeMultipart(InputStream content, int attachmentType,
            String mimeType, String filename) {
        try {
            // With a filename, the content type comes from its extension plus a name parameter.
            // Without one, it comes from the attachment type.
            DataHandler handler = new DataHandler(
                    new ByteArrayDataSource(content, (filename != null)
                    ? (typeMap.getContentType(filename) +
                    "; name=\"" + filename + '"')
                    : MailAttachment.getMIMEStringByType(attachmentType)));
            // Without a filename, the Content-ID falls back to "dummy", so two unnamed stream
            // parts carry the same Content-ID.
            MimeBodyPart mbp = new MimeBodyPart();
            mbp.setDataHandler(handler);
            // If the filename is null just give some dummy file name
            mbp.addHeader("Content-ID","<" + (filename != null ? filename : "dummy") + '>');
            // mpa is non-null only after a text attachment has been added.
            if (mpa != null)
                mpa.addBodyPart(mbp);
            else
                mp.addBodyPart(mbp);
            Logger.debug(CLASS_ID,"InputStream added as body part.", null);
        } catch (Exception e) {
            Logger.error(CLASS_ID,
                    "Error while adding " + "Multipart Binary " +
                    "byte array:", null);
        } finally {
            // The stream is always closed here, whether or not adding it succeeded. Callers must
            // not reuse it.
            if (content != null) {
                try {
                    content.close();
                } catch (IOException ioe) {}
            }
        }
    }
    
    /**
     * Method to add a URL attachment
     *
     * @param url
     * @param attachmentType
     * @param mimeType
     * @param filename
     */
    protected void addMimeMultipart(URL url, int attachmentType,
            String mimeType, String filename) {
        
        try {
            DataHandler handler;
            handler = new DataHandler(
                    new ByteArrayDataSource(url, (filename != null)
                    ? (typeMap.getContentType(filename) +
                    "; name=\"" + filename + '"')
                    : MailAttachment.getMIMEStringByType(attachmentType)));
            
            MimeBodyPart mbp = new MimeBodyPart();
            mbp.setDataHandler(handler);
            // Without a filename, the Content-ID is the full URL text.
            mbp.addHeader("Content-ID", "<" +
                    (filename != null ? filename : url.toString()) + '>');
            
            if (mpa != null)
                mpa.addBodyPart(mbp);
            else
                mp.addBodyPart(mbp);
        } catch (Exception e) {
            Logger.error(CLASS_ID,
                    "Error while adding " + "Multipart Binary byte array:", null);
        }
    }
    
    /**
     * Common method which sets the headers and the main part of the message
     * and the attachments as well
     */
    public void generateMessage() {
        //First set all the headers
        setHeaders();
        //Add the main mime body part
        addMimeBodyPart(content);
        //Now add all the attachments if any
        addAttachments();
    }
    
    /**
     * Method which will send the message
     *
     * @return true if the message was sent, else false
     */
    public boolean sendMessage() {
        boolean messageSent = false;
        try {
            // The multipart is attached only at send time, so all body parts must be added before
            // this call.
            message.setContent(mp);
            // saveChanges makes JavaMail recompute headers derived from the content, such as
            // Content-Type, before transport.
            message.saveChanges();
            Transport.send(message);
            messageSent = true;
        } catch (Exception me) {
            // Any failure, including transport errors, is logged and reported only through the
            // false return value. Nothing is rethrown.
            Logger.error(CLASS_ID,
                    "MailException for " + mp + " cont/t: "
                    + mp.getContentType(), me);
            try {
                Logger.debug(CLASS_ID,
                        " mes "   + message
                        + " cont/t: "
                        + message.getContentType(), me);
            } catch (MessagingException mme) {}
        }
        return messageSent;
    }
    
    /**
     * Helper method for getting the list of internet address array
     *
     * @param address
     * @return Internet Address Array
     */
    protected InternetAddress[] getInternetAddresses(String address) {
        // This check here prevent application crashing in case client
        // passes null string as one of the recipient
        if (address == null) {
            // set dummy value
            address =
                    "Acme:address.not.set@acme.example";
        }
        //Seperate the addresses by , or ; characters
        StringTokenizer st = new StringTokenizer(address, ",;");
        int cnt = st.countTokens();
        InternetAddress result[] = null;
        if (cnt > 0) {
            result = new InternetAddress[cnt];
            int i = 0;
            // Any encoding other than iso-8859-1 uses the charset-aware constructor. iso-8859-1
            // uses the two-argument form.
            boolean defaultEncoding = "iso-8859-1".equalsIgnoreCase(encoding);
            while (st.hasMoreTokens()) {
                String to = st.nextToken();
                String toName = to;
                // A colon at position 0 is not treated as a name separator, so the token is kept
                // whole.
                int pos = to.indexOf(':');
                if (pos > 0) {
                    toName = to.substring(0, pos);
                    to = to.substring(pos + 1);
                }
                try {
                    result[i] =
                            (defaultEncoding)
                            ? new InternetAddress(to, toName)
                            : new InternetAddress(to, toName, encoding);
                } catch (Exception e) {
                    // A token that cannot be converted leaves a null entry in the array, and the
                    // index still advances.
                    Logger.error(CLASS_ID,
                            "Cannot create Internet address for " + to, e);
                }
                i++;
            }
        }
        return result;
    }
    
    /**
     * Public method which allows users to add a user defined mime body part
     *
     * @param mbp
     */
    public void addMimeBodyPart(MimeBodyPart mbp) {
        try {
            // Failures are swallowed, so a part that cannot be added is dropped without notice.
            mp.addBodyPart(mbp);
        } catch (Exception e) {
        }
    }
    
    /**
     * Public method which allows users to get the multipart message
     * which holds the message contents of the mail
     *
     * @return Generated multipart mime message
     */
    public MimeMultipart getMimeMultipart() {
        return (mp);
    }
    
    /**
     * Main logic for determining the message contents of the mail
     * based on the message type
     */
    public void generateEmail() {
        // An unknown message type builds nothing. Headers, body and attachments are then all left
        // unset.
        switch (messageType) {
            case MULTIPART_ALTERNATIVE:
                createMultipartAlternativeMail();
                break;
                
            case MULTIPART_MIXED:
                createMultipartMixedMail();
                break;
                
            // Related mail uses the same builder as alternative. mp keeps the "related" subtype
            // chosen in the constructor.
            case MULTIPART_RELATED:
                createMultipartAlternativeMail();
                break;
                
        }
    }
    
    /**
     * Main logic for determining the message contents of the mail
     * based on the message type and the given format
     */
    public void generateEmail(String format) {
        switch (messageType) {
            case MULTIPART_ALTERNATIVE:
                createMultipartAlternativeMail(format);
                break;

            case MULTIPART_MIXED:
                createMultipartMixedMail();
                break;

            // As the last case, it needs no break.
            case MULTIPART_RELATED:
                createMultipartAlternativeMail(format);          
        }

    }
    
    /**
     * Main logic for determining the message contents of the mail
     * (for multipart-ALTERNAIVE mail)
     */
    protected void createMultipartAlternativeMail() {
        try {
            setHeaders();
            // For example, encoding "UTF-8" gives "text/html; charset=UTF-8". With iso-8859-1, no
            // charset parameter is added.
            setType("text/html" +
                    (("iso-8859-1".equalsIgnoreCase(encoding)) ? "" :
                        ("; charset=" + encoding)));
            TextDataSource tds = new TextDataSource(content, type, encoding);
            MimeBodyPart mbp = new MimeBodyPart();
            mbp.setDataHandler(new DataHandler(tds));
            mbp.addHeader("Content-Type", "text/html" +
                    (("iso-8859-1".equalsIgnoreCase(encoding)) ? "" :
                        ("; charset=" + encoding)));
            // The HTML body is added first, so it always precedes the attachments.
            mp.addBodyPart(mbp);
            //Now add all the attachments if any
            addAttachments();
        } catch (Exception e) {
            Logger.error(CLASS_ID,
                    "Error while creating Multipart-Alternative Mail", e);
        }
    }
    
    /**
     * Main logic for determining the message contents of the mail
     * (for multipart-ALTERNAIVE mail)
     */
    protected void createMultipartAlternativeMail(String format) {
        try {
            setHeaders();
            setType("text/html" +
                    (("iso-8859-1".equalsIgnoreCase(encoding)) ? "" :
                        ("; charset=" + encoding)));
            TextDataSource tds = new TextDataSource(content, type, encoding);
            MimeBodyPart mbp = new MimeBodyPart();                      
            mbp.setDataHandler(new DataHandler(tds));
            
            // A null or unrecognised format adds the part without an explicit Content-Type header.
            if("html".equals(format)){
                mbp.addHeader("Content-Type", "text/html" +
                        (("iso-8859-1".equalsIgnoreCase(encoding)) ? "" :
                            ("; charset=" + encoding)));
            }
            else if("text".equals(format)){
                mbp.addHeader("Content-Type", "text/plain" +
                        (("iso-8859-1".equalsIgnoreCase(encoding)) ? "" :
                            ("; charset=" + encoding)));
            }
            else if ("xml".equals(format)){
                // XML content is labelled text/plain.
                mbp.addHeader("Content-Type", "text/plain" +
                        (("iso-8859-1".equalsIgnoreCase(encoding)) ? "" :
                            ("; charset=" + encoding)));
            }
            mp.addBodyPart(mbp);
            //Now add all the attachments if any
            addAttachments();
        } catch (Exception e) {
            Logger.error(CLASS_ID,
                    "Error while creating Multipart-Alternative Mail", e);
        }
    }

    
    /**
     * Main logic for determining the message contents of the mail
     * (for multipart-Mixed mail)
     */
    protected void createMultipartMixedMail() {
        try {
            //First set all the headers
            setHeaders();
            // Unlike the alternative builder, no explicit Content-Type header is set on the part.
            // Its type comes from the data source.
            setType("text/html" +
                    (("iso-8859-1".equalsIgnoreCase(encoding)) ? "" :
                        ("; charset=" + encoding)));
            TextDataSource tds = new TextDataSource(content, type, encoding);           
            MimeBodyPart mbp = new MimeBodyPart();
            
            mbp.setDataHandler(new DataHandler(tds));           
            // The body becomes the first part of the mixed multipart, ahead of the attachments.
            mp.addBodyPart(mbp);
            //Now add all the attachments if any
            addAttachments();
        } catch (Exception e) {
            Logger.error(CLASS_ID,
                    "Unable to create Multipart-Mixed Mail", e);
        }
    }
    
    /**
     * Method to set the style as "zaplet"
     *
     * @param zapletStyle
     * @param formName
     */
    public void setZaplet(boolean zapletStyle, String formName) {
        // Zaplet style is on only when a form name is also given. A null form name always turns it
        // off.
        this.zapletStyle = (formName != null) && (zapletStyle);
        formServlet = formName;
    }
    
    /**
     * Method to check the apperance of the message
     *
     * @return the true if the apperance is zaplet, else false
     */
    public boolean isZaplet() {
        return zapletStyle;
    }
    
    /**
     * Returns a string representation of the mail message
     *
     * @return The string representation of the mail message
     */
    public String toString() {
        return "E-mail: <" + to + ">:(" + subject + ") [cc/bcc:" + cc +
                ';' + bcc + "] from <" + from + "> type: " + type;
    }
    
    public void resetContent() {
        // Clearing content lets setEncoding be called again.
        content = null;
    }
    
    /**
     * @param type
     */
    public void setSubType(String type) {
        try {
            // Changes the subtype of the top-level multipart chosen in the constructor.
            mp.setSubType(type);
        } catch (MessagingException e) {
            Logger.info(CLASS_ID,
                    "Couln't change the mime type of the message.", null);
        }
    }
    
    public void setSourceClassName(String theSourceClassName) {
        sourceClassName = theSourceClassName;
    }
    
    public void setMessageId(long msgId) {
        messageId = msgId;
    }    
    
    //
    // attributes
    //
    
    protected String to;
    protected String cc;
    protected String bcc;
    protected String type;
    protected String subject;
    /**
     * Bytes already encoded with the current encoding. While this is non-null, setEncoding refuses
     * to run.
     */
    protected byte[] content;
    /**
     * The default charset name. The comparisons with "iso-8859-1" elsewhere skip charset
     * parameters and explicit conversion for this value.
     */
    protected String encoding = "iso-8859-1";
    
    protected String from;
    
    protected String mailServer;
    protected String messageContentType;
    protected Vector attachments;
    protected Session session;
    protected Message message;
    protected int messageType;
    protected int messagePriority;
    /** All the generated message contents will be stored in these multiparts */
    protected MimeMultipart mp, mpa;
    protected boolean zapletStyle;
    protected String formServlet;
    protected String sourceClassName;
    protected long messageId;
    
    private static final String CLASS_ID = "SendMultipartMessage";
    
}
