/*
 * Turns a list of arbitrary error objects into ErrorVo entries. Each element's toString is cut at
 * its first '{' and parsed as a flat JSON map whose field, message and errorCode keys fill the
 * ErrorVo, and elements that fail to parse are logged and skipped. Each call registers a
 * List-to-List custom mapper on one shared static Orika factory, then maps the source into the
 * given destination list.
 */
package com.github.galsatec.global.exceptions;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.galsatec.vo.ErrorVo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ma.glasnost.orika.CustomMapper;
import ma.glasnost.orika.MapperFacade;
import ma.glasnost.orika.MapperFactory;
import ma.glasnost.orika.MappingContext;
import ma.glasnost.orika.impl.DefaultMapperFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApiExceptionMapper {

  private static Logger logger = LoggerFactory.getLogger(ApiExceptionMapper.class);

  private static MapperFactory mapperFactory = new DefaultMapperFactory.Builder().build();

  @SuppressWarnings("unchecked")
  public static void convertObject(List<Object> sourceList, List<ErrorVo> destinationList) {
    ApiExceptionMapper.mapperFactory.classMap(List.class, List.class)
        .customize(new CustomMapper<List, List>() {
          @Override
          public void mapAtoB(List aList, List bList, MappingContext context) {
            for (Object errorPlainObj : aList) {
              // A null element would throw here, outside the try in stringToErrorVo.
              ErrorVo errorObject = this.stringToErrorVo(errorPlainObj.toString());
              if (errorObject != null) {
                bList.add(errorObject);
              }
            }
          }

          public ErrorVo stringToErrorVo(String errorMessage) {

            try {
              // Drop any text before the embedded JSON payload
              errorMessage = errorMessage.substring(errorMessage.indexOf('{'));
              Map<String, String> map;
              ObjectMapper mapper = new ObjectMapper();
              map =
                  mapper.readValue(errorMessage, new TypeReference<HashMap<String, String>>() {});
              // A missing field key leaves field null, while a missing or non-numeric errorCode
              // makes parseInt throw and drops the entry.
              return new ErrorVo(map.get("field"), map.get("message"),
                  Integer.parseInt(map.get("errorCode")));
            } catch (Exception e) {
              ApiExceptionMapper.logger.error(e.getMessage());
            }
            return null;
          }
        }).register();

    MapperFacade mapper = ApiExceptionMapper.mapperFactory.getMapperFacade();
    mapper.map(sourceList, destinationList);
  }

  private ApiExceptionMapper() {

  }
}
