package com.dallezo.mediaengine;

/**
 * Exception to be thrown when more detailed exception is not available
 * 
 */
@SuppressWarnings("serial")
public class GeneralException extends RuntimeException
{
   /**
    * Contructor with detailed message.
    * getMessage() will return that message
    * @param message - detailed message
    */
   public GeneralException(String message)
   {
      // A null message is kept as is, and getMessage() then returns null.
      super(message);
   }
}
