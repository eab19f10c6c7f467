/*
 * Pairs a field name, given at construction, with a value that starts out null.
 */
package belroria.nettrekker;

class Field {
    String fieldName;
    String value;
    
    public Field(String name) {
        this.fieldName =name;
    }
}
