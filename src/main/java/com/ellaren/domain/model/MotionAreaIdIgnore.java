/*
 * Empty type whose only role is to tell Jackson to ignore any MotionDetectionAreaId property.
 */
package com.ellaren.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(value = { "MotionDetectionAreaId" })
public class MotionAreaIdIgnore {
}
