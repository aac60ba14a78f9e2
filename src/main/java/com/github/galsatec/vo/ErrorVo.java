package com.github.galsatec.vo;

/**
 * One entry of an error body: the field at fault, its message and its numeric error code.
 */
public class ErrorVo {

  private String field;

  private String message;

  private Integer errorCode;

  public ErrorVo(String field, String message, Integer errorCode) {
    this.field = field;
    this.message = message;
    this.errorCode = errorCode;
  }

  public Integer getErrorCode() {
    return errorCode;
  }

  public String getField() {
    return field;
  }

  public String getMessage() {
    return message;
  }
}
