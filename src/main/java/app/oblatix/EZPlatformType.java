/*
 * Lists the platform kinds, each tagged with numeric code 0, 1 or 2.
 */
package app.oblatix;

public enum EZPlatformType
{
  EZPlatformTypeNULL(0),  
  EZPlatformTypeOPENSDK(1),  
  EZPlatformTypeGLOBALSDK(2);
  
  private int code;
  
  private EZPlatformType(int code)
  {
    this.code = code;
  }
}
