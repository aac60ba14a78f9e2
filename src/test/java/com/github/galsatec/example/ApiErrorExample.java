package com.github.galsatec.example;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.galsatec.global.exceptions.ApiError;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.http.HttpStatus;

/**
 * Reads raw error texts from standard input, one a line, and prints the JSON body that a web
 * service's exception handler would return for them.
 */
public class ApiErrorExample {

  public static void main(String[] args) throws Exception {
    BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
    List<Object> errors = reader.lines().collect(Collectors.toList());
    ApiError body = new ApiError(HttpStatus.BAD_REQUEST, "Validation failed", errors);
    System.out.println(
        new ObjectMapper().writerWithDefaultPrettyPrinter().writeValueAsString(body));
  }
}
