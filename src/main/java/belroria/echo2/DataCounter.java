/*
 * Declares an integer count that can be read and written, which PageNumberData implements.
 */
package belroria.echo2;

interface DataCounter {
    
    public int getCount();
    public void setCount(int count);

}
