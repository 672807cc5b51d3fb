// Stand-in for Electric XML (served by no registry): the members this project calls, nothing more.
package electric.xml;

/**
 * Xml that does not parse.
 */
public class ParseException extends Exception
{
  private static final long serialVersionUID = 1L;

  public ParseException(Exception cause)
  {
    super(cause);
  }
}
