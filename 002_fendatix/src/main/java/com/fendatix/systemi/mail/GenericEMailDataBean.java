package com.fendatix.systemi.mail;

import java.io.Serializable;

public class GenericEMailDataBean implements Serializable {

  static final long serialVersionUID = -3488682866259865689L;
	
  private int _priority = 0; // by default it is 0
  private int _entId;
  private String _subject;
  private String _recipients;
  private int _createdBy=-1; // by default it is -1
  private String _message;
  private String _comments;


  public GenericEMailDataBean() {}

  /**
   * <code>GenericEMailDataBean Constructor</code>
   * @param priority
   * @param entId
   * @param subject
   * @param recipients
   * @param createdBy
   * @param message
   * @param comments
   */
  public GenericEMailDataBean(int priority, int entId, String subject,
                              String recipients, int createdBy,
                              String message, String comments)
  {
    this._priority = priority;
    this._entId = entId;
    this._subject = subject;
    this._recipients = recipients;
    this._createdBy = createdBy;
    this._message = message;
    this._comments = comments;
  }

  /**
   * <code>GenericEMailDataBean Constructor</code>
   * @param entId
   * @param subject
   * @param recipients
   * @param message
   * @param comments
   */
  public GenericEMailDataBean(int entId, String subject,
                              String recipients, String message,
                              String comments)
  {
    this._priority = 0; // by default it is 0
    this._entId = entId;
    this._subject = subject;
    this._recipients = recipients;
    this._createdBy = -1;
    this._message = message;
    this._comments = comments;
  }

  /**
   * <code>getPriority</code>
   * @return _priority
   */
  public int getPriority() {
    return _priority;
  }

  /**
   * <code>setPriority</code>
   * @param priority
   */
  public void setPriority(int priority) {
    this._priority = priority;
  }

  /**
   * <code>getEntId</code>
   * @return _entId
   */
  public int getEntId() {
    return _entId;
  }

  /**
   * <code>setEntId</code>
   * @param entId
   */
  public void setEntId(int entId) {
    this._entId = entId;
  }

  /**
   * <code>getSubject</code>
   * @return _subject
   */
  public String getSubject() {
    return _subject;
  }

  /**
   * <code>setSubject</code>
   * @param subject
   */
  public void setSubject(String subject) {
    this._subject = subject;
  }

  /**
   * <code>getRecipients</code>
   * @return _recipients
   */
  public String getRecipients() {
    return _recipients;
  }

  /**
   * <code>setRecipients</code>
   * @param recipients
   */
  public void setRecipients(String recipients) {
    this._recipients = recipients;
  }

  /**
   * <code>getCreatedBy</code>
   * @return _createdBy
   */
  public int getCreatedBy() {
    return _createdBy;
  }

  /**
   * <code>setCreatedBy</code>
   * @param createdBy
   */
  public void setCreatedBy(int createdBy) {
    this._createdBy = createdBy;
  }

  /**
   * <code>getMessage</code>
   * @return _message
   */
  public String getMessage() {
    return _message;
  }

  /**
   * <code>setMessage</code>
   * @param message
   */
  public void setMessage(String message) {
    this._message = message;
  }

  /**
   * <code>getComments</code>
   * @return _comments
   */
  public String getComments() {
    return _comments;
  }

  /**
   * <code>setComments</code>
   * @param comments
   */
  public void setComments(String comments) {
    this._comments = comments;
  }
    
  /**
  * <code>toString</code>
  */
  public String toString() {
  	return new StringBuffer(256)
  	  .append("GenericEMailDataBean")
  	  .append('{')
  	  .append("_priority=").append(_priority)
  	  .append(", _entId=").append(_entId)
  	  .append(", _subject='").append(_subject).append("'")
  	  .append(", _recipients='").append(_recipients).append("'")
  	  .append(", _createdBy=").append(_createdBy)
  	  .append(", _message='").append(_message).append("'")
  	  .append(", _comments='").append(_comments).append("'")
  	  .append('}')
  	  .toString();
  }
}
