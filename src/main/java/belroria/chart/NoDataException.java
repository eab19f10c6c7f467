/*
 * Checked base exception for chart data that cannot be found.
 */
package belroria.chart;

public class NoDataException extends Exception {

}
