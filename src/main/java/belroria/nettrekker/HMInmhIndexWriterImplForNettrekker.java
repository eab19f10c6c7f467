/*
 * Subclass of HMInmhIndexWriterImpl whose writeIndex only delegates to the superclass and adds no
 * behaviour.
 */
package belroria.nettrekker;

import belroria.search.HMInmhIndexWriterImpl;

class HMInmhIndexWriterImplForNettrekker extends HMInmhIndexWriterImpl {

    @Override
    public void writeIndex() throws Exception {
        super.writeIndex();
    }
}
