/*
 * Picks a writer by template name. Null gives the dynamic writer with default index properties,
 * "secondary" gives the static writer's default template, and any other name is loaded as a static
 * template.
 */
package belroria.book;

import belroria.BelroRiaException;

public class ProblemIndexWriterFactory {
    public static ProblemIndexWriter getProblemIndexWriterFor(String templateName) throws BelroRiaException {
        if (templateName == null) {
            return new ProblemIndexWriterImplDynamic(null);
        } else if (templateName.equals("secondary")) {
            return new ProblemIndexWriterImplStatic();
        } else
            return new ProblemIndexWriterImplStatic(templateName);
    }
}
