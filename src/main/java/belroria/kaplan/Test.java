/*
 * Data holder for an array of graded TestServlet answers.
 */
package belroria.kaplan;

public class Test {
    TestServlet.TestAnswers[] tests;   
}
