/*
 * Empty serializable class with no fields or methods.
 */
package base.dao;

import java.io.Serializable;

public class UserChessData implements Serializable {

}
