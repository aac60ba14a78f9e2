/*
 * Tests that ApiError turns raw error texts carrying a JSON object into a message, a code and
 * ErrorVo entries, and that ApiExceptionMapper.convertObject does the same parsing. Each test
 * builds an ApiError or a destination list from the EMAIL and NAME texts and checks the parsed
 * fields. Other tests check the JSON body Jackson writes and what survives a Java serialization
 * round trip. The last test pins down which malformed inputs throw and which are dropped.
 */
package com.github.galsatec.global.exceptions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.galsatec.vo.ErrorVo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

class ApiErrorTest {

  /**
   * Has plain text before the JSON object, and errorCode is a quoted string, yet the tests expect
   * the integer 101.
   */
  private static final String EMAIL =
      "email {\"field\":\"email\",\"message\":\"must be valid\",\"errorCode\":\"101\"}";

  /**
   * Pure JSON with no prefix, so parsing must work whether or not text comes before the opening
   * brace.
   */
  private static final String NAME =
      "{\"field\":\"name\",\"message\":\"is required\",\"errorCode\":\"102\"}";

  /**
   * Compares all three fields of one parsed entry, so a field swapped between entries fails the
   * test.
   */
  private static void assertEntry(ErrorVo entry, String field, String message, int errorCode) {
    assertEquals(field, entry.getField());
    assertEquals(message, entry.getMessage());
    assertEquals(errorCode, entry.getErrorCode());
  }

  @Test
  void messageWithEmbeddedJsonGivesMessageAndCode() {
    // The embedded message and errorCode replace the whole raw text and set code to 42, while the
    // error list stays empty.
    ApiError error = new ApiError(HttpStatus.NOT_FOUND,
        "Bad id {\"message\":\"Id unknown\",\"errorCode\":\"42\"}");
    assertEquals("Id unknown", error.getMessage());
    assertEquals(42, error.getCode());
    assertEquals(HttpStatus.NOT_FOUND, error.getStatus());
    assertTrue(error.getErrorList().isEmpty());
    assertFalse(error.isSuccess());

    // Without an errorCode the embedded JSON is not used: the full raw text stays as the message
    // and code stays null.
    error = new ApiError(HttpStatus.NOT_FOUND, "Bad id {\"message\":\"Id unknown\"}");
    assertEquals("Bad id {\"message\":\"Id unknown\"}", error.getMessage());
    assertNull(error.getCode());
  }

  @Test
  void listOfErrorsIsParsedInOrder() {
    // Entries keep the order of the input list, and code stays null because no code argument is
    // passed.
    ApiError error = new ApiError(HttpStatus.BAD_REQUEST, "Invalid", Arrays.asList(EMAIL, NAME));
    assertEquals("Invalid", error.getMessage());
    assertNull(error.getCode());
    assertEquals(2, error.getErrorList().size());
    assertEntry(error.getErrorList().get(0), "email", "must be valid", 101);
    assertEntry(error.getErrorList().get(1), "name", "is required", 102);

    // The trailing 7 sets the top-level code on its own terms, while the entry keeps its own
    // errorCode of 102.
    error = new ApiError(HttpStatus.BAD_REQUEST, "Invalid", Arrays.asList(NAME), 7);
    assertEquals(7, error.getCode());
    assertEntry(error.getErrorList().get(0), "name", "is required", 102);
  }

  @Test
  void singleErrorIsParsed() {
    // A single text gives a one-entry list, the same as a one-element list would.
    ApiError error = new ApiError(HttpStatus.BAD_REQUEST, "Invalid", EMAIL);
    assertNull(error.getCode());
    assertEquals(1, error.getErrorList().size());
    assertEntry(error.getErrorList().get(0), "email", "must be valid", 101);

    error = new ApiError(HttpStatus.CONFLICT, "Taken", NAME, 9);
    assertEquals(9, error.getCode());
    assertEntry(error.getErrorList().get(0), "name", "is required", 102);
  }

  @Test
  void causeMessageBecomesDeveloperMessage() {
    // Only the cause's message is kept, as the developer message, and the error text is still
    // parsed into one entry.
    ApiError error = new ApiError(HttpStatus.INTERNAL_SERVER_ERROR, "Failed", EMAIL,
        new IllegalStateException("db down"));
    assertEquals("db down", error.getDeveloperMessage());
    assertEquals(1, error.getErrorList().size());
  }

  @Test
  void jsonBodyLeavesOutDeveloperMessageAndCustomErrorObj() throws Exception {
    ApiError error = new ApiError(HttpStatus.BAD_REQUEST, "Invalid", EMAIL, new Exception("x"));
    // The key set shows that developerMessage and the custom error object are left out, and that
    // the entries appear under "errors".
    JsonNode json = new ObjectMapper().valueToTree(error);
    List<String> keys = new ArrayList<>();
    json.fieldNames().forEachRemaining(keys::add);
    assertEquals(Set.of("code", "message", "status", "success", "data", "errors"),
        Set.copyOf(keys));
    assertEquals("BAD_REQUEST", json.get("status").asText());
    // The errorCode is written as the number 101, not as the quoted string it had in the input.
    assertEquals(new ObjectMapper().readTree(
        "[{\"field\":\"email\",\"message\":\"must be valid\",\"errorCode\":101}]"),
        json.get("errors"));
  }

  @Test
  void javaSerializationSkipsTransientFields() throws Exception {
    // Code and data are set after construction so the test can see which fields survive the round
    // trip.
    ApiError error = new ApiError(HttpStatus.BAD_REQUEST, "Invalid", EMAIL, new Exception("x"));
    error.setCode(5);
    error.setData("payload");
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
      out.writeObject(error);
    }
    ApiError copy = (ApiError) new ObjectInputStream(
        new ByteArrayInputStream(bytes.toByteArray())).readObject();
    assertEquals("Invalid", copy.getMessage());
    assertEquals(HttpStatus.BAD_REQUEST, copy.getStatus());
    assertEquals(5, copy.getCode());
    assertEquals("x", copy.getDeveloperMessage());
    // Data and the error list come back null, while message, status, code and developer message
    // survive.
    assertNull(copy.getData());
    assertNull(copy.getErrorList());
  }

  @Test
  void convertObjectAppendsToDestination() {
    // The list starts with one entry, to show that convertObject appends after it and never clears
    // the list.
    List<ErrorVo> destination = new ArrayList<>(List.of(new ErrorVo("id", "old", 1)));
    ApiExceptionMapper.convertObject(Arrays.asList(EMAIL), destination);
    ApiExceptionMapper.convertObject(Arrays.asList(NAME), destination);
    assertEquals(3, destination.size());
    assertEntry(destination.get(0), "id", "old", 1);
    assertEntry(destination.get(1), "email", "must be valid", 101);
    assertEntry(destination.get(2), "name", "is required", 102);
  }

  @Test
  void errorPaths() {
    // A message with no JSON object at all makes the constructor throw rather than keep the text.
    assertThrows(StringIndexOutOfBoundsException.class,
        () -> new ApiError(HttpStatus.BAD_REQUEST, "no json here"));

    List<ErrorVo> destination = new ArrayList<>();
    // The text without errorCode and the plain text are dropped without an exception, so only
    // NAME's entry remains.
    ApiExceptionMapper.convertObject(Arrays.asList(
        "{\"field\":\"a\",\"message\":\"no code\"}", "plain text", NAME), destination);
    assertEquals(1, destination.size());
    assertEntry(destination.get(0), "name", "is required", 102);

    // A null element makes convertObject throw instead of being skipped.
    assertThrows(NullPointerException.class,
        () -> ApiExceptionMapper.convertObject(Arrays.asList(NAME, null), new ArrayList<>()));
  }
}
