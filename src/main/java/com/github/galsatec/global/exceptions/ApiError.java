/*
 * Builds the error body returned for a failed request: a status, a message, an optional numeric
 * code and a list of ErrorVo entries. Constructors either parse a JSON payload embedded in the
 * message through convertToObj, or hand raw error objects to ApiExceptionMapper.convertObject,
 * which adds the parsed entries to errorList. Jackson writes errorList under "errors" and leaves
 * out customErrorObj and developerMessage. Every constructor sets success to false, and the
 * setters allow later changes.
 */
package com.github.galsatec.global.exceptions;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.galsatec.vo.ErrorVo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;

public class ApiError implements Serializable {

  private static final long serialVersionUID = -733528793298417446L;

  private static Logger logger = LoggerFactory.getLogger(ApiError.class);

  /**
   * Stays null unless a constructor receives an errorCode or parses one from the message, so the
   * list constructors without errorCode leave it null.
   */
  private Integer code;
  
  /**
   * Only the single-message constructor sets this, to the parsed payload or to null. It is not
   * written to JSON and, being transient, is not kept by Java serialization.
   */
  @JsonIgnore
  private transient ErrorVo customErrorObj;

  private transient Object data;

  @JsonIgnore
  private String developerMessage;

  /**
   * Starts empty so constructors can append to it in place. The message-only constructor leaves it
   * empty.
   */
  @JsonProperty(value = "errors")
  private transient List<ErrorVo> errorList = new ArrayList<>();

  private String message;

  private HttpStatus status;
  
  private boolean success;
  
  /**
   * The message must hold a JSON object after its first '{'. For example, Bad id {"message":"Id
   * unknown","errorCode":"42"} gives message "Id unknown" and code 42. The error list stays empty.
   * If the JSON fails to parse or lacks a numeric errorCode, the whole message is kept and code
   * stays null.
   */
  public ApiError(HttpStatus status, String message) {
    this.customErrorObj = this.convertToObj(message);
    this.success = false;
    this.status = status;
    this.message = this.customErrorObj == null ? message : this.customErrorObj.getMessage();
    this.code = this.customErrorObj == null ? null : this.customErrorObj.getErrorCode();
    
  }

  /**
   * Entries in errors that do not parse into an ErrorVo are dropped, so errorList can end up
   * shorter than errors, and code stays null.
   */
  public ApiError(HttpStatus status, String message, List<Object> errors) {
    super();
    this.success = false;
    this.status = status;
    this.message = message;

    ApiExceptionMapper.convertObject(errors, errorList);
  }
  
  public ApiError(HttpStatus status, String message, List<Object> errors,Integer errorCode) {
	    super();
	    this.success = false;
	    this.status = status;
	    this.message = message;
	    this.code= errorCode;

	    ApiExceptionMapper.convertObject(errors, errorList);
	  }

  public ApiError(HttpStatus status, String message, String error) {
    super();
    this.success = false;
    this.status = status;
    this.message = message;

    // The single error string is wrapped in a one-element list so the same list conversion
    // applies.
    ApiExceptionMapper.convertObject(Arrays.asList(error), errorList);
  }
  
  public ApiError(HttpStatus status, String message, String error,Integer errorCode) {
	    super();
	    this.success = false;
	    this.status = status;
	    this.message = message;
	    this.code=errorCode;

	    ApiExceptionMapper.convertObject(Arrays.asList(error), errorList);
	  }

  public ApiError(HttpStatus status, String message, String error, Throwable ex) {
    super();

    this.success = false;
    this.status = status;
    this.message = message;
    // ex must not be null, because getMessage is called on it directly. Its text goes to
    // developerMessage, which is left out of JSON.
    this.developerMessage = ex.getMessage();

    ApiExceptionMapper.convertObject(Arrays.asList(error), errorList);
  }
  
  
  /**
   * Text without '{' makes indexOf return -1, so substring throws before the try. Parse failures
   * or a bad errorCode are logged and return null instead.
   */
  private ErrorVo convertToObj(String message) {
    // Drop any text before the embedded JSON payload
    message = message.substring(message.indexOf('{'));
    Map<String, String> map;
    ObjectMapper mapper = new ObjectMapper();
    try {
      map = mapper.readValue(message, new TypeReference<HashMap<String, String>>() {});
      // Only message and errorCode are read, so field stays null. A missing errorCode makes
      // parseInt throw, and the catch turns that into a null result.
      return new ErrorVo(null, map.get("message"),Integer.parseInt(map.get("errorCode")));
    } catch (Exception e) {
      ApiError.logger.error(e.getMessage());
    }
    return null;
  }

  public Integer getCode() {
	  return code;
  }

public ErrorVo getCustomErrorObj() {
    return customErrorObj;
  }

  public Object getData() {
    return data;
  }

  public String getDeveloperMessage() {
    return developerMessage;
  }
 
  /**
   * Returns the same list object the constructors filled, so changes a caller makes through it
   * show up in the serialized errors.
   */
  public List<ErrorVo> getErrorList() {
    return errorList;
  }

  public String getMessage() {
    return message;
  }

  public HttpStatus getStatus() {
    return status;
  }

  public boolean isSuccess() {
    return success;
  }

  public void setCode(Integer code) {
	this.code=code;
  }
  
  public void setCustomErrorObj(ErrorVo customErrorObj) {
    this.customErrorObj = customErrorObj;
  }

  public void setData(Object data) {
    this.data = data;
  }

  public void setDeveloperMessage(String developerMessage) {
    this.developerMessage = developerMessage;
  }

  public void setErrorList(List<ErrorVo> errorList) {
    this.errorList = errorList;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public void setStatus(HttpStatus status) {
    this.status = status;
  }
  
  public void setSuccess(boolean success) {
    this.success = success;
  }
}
