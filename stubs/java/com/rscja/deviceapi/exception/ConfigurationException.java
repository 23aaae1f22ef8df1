/*
 * Stand-in for the reader vendor's SDK (com.rscja.deviceapi): the reader's setup failed.
 */
package com.rscja.deviceapi.exception;

public class ConfigurationException extends Exception {
}
