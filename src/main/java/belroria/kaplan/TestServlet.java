/*
 * Grades a fixed seven-question multiple-choice form against the __data answer table and forwards
 * the results to a JSP. doPost, also used for GET, reads parameters test_question_1 through
 * test_question_7 and looks up each submitted answer ID in the table. It counts the answers whose
 * rows are marked correct. It then stores a TestAnswers array and that count as request attributes
 * and forwards to test_sample_sat_results.jsp. A missing question parameter or an unknown ID ends
 * the request with a ServletException.
 */
package belroria.kaplan;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import sb.util.SbUtilities;

public class TestServlet extends HttpServlet {
    
    int _dataCount;
    /**
     * Column indexes into each __data row: id, radio label, choice label, value text and correct
     * flag.
     */
    static final int ID = 0;
    static final int RADIO_LABEL = 1;
    static final int ANSWER_LABEL = 2;
    static final int TEST_ANSER_STRING = 3;
    static final int CORRECT_INCORRECT = 4;
    
    @SuppressWarnings("unchecked")
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        
        // Questions are labelled test_question_1 to test_question_7, matching the labels used in
        // __data.
        int QUESTION_COUNT=7;
        
        Map<String,String[]> params = request.getParameterMap();
        
        TestAnswers[] answers = new TestAnswers[QUESTION_COUNT];
        int correct=0;
        for (int q = 0; q < QUESTION_COUNT; q++) {
            String label = "test_question_" + (q+1);
            // Only the first value of the parameter is graded, giving one answer ID per question.
            String[] ans = params.get(label);
            if (ans == null) {
                throw new ServletException("radio label '" + label + "' not found");
            }
            
            // lookup ID and verify
            String id = ans[0];
            boolean found = false;
            int entry=-1;
            // Linear scan over all 35 rows; the first row with that ID is used.
            for(int i=0;i<__data.length;i++) {
                if (__data[i][ID].equals(id)) {
                    found = true;
                    entry = i;
                    break;
                }
            }
            
            if (!found) {
                throw new ServletException("Answer '" + id + "' not found");
            }
            
            // The flag column holds "1" for the right choice and "0" otherwise. For
            // test_question_2, ID "3489" carries "1" and adds to the count. For ID "3488",
            // getCorrectID instead finds the row holding "1" for that label, index 6.
            boolean iscorrect = SbUtilities.getBoolean(__data[entry][CORRECT_INCORRECT]);
            int cid = -1;
            if (!iscorrect) {
                cid = getCorrectID(label);
            }
            else {
                correct++;
                cid = entry;
            }
            // The result records the chosen row's label and value, not those of the correct row.
            String answer_label = __data[entry][ANSWER_LABEL];
            String answer = __data[entry][TEST_ANSER_STRING];
            
            answers[q] = new TestAnswers(answer_label,answer,iscorrect);
        }
        
        request.setAttribute("answers",answers);
        // The count is stored as a String, for example "5" when five of the seven answers are
        // right.
        request.setAttribute("answers_correct",Integer.toString(correct));
        
        request.getRequestDispatcher("test_sample_sat_results.jsp").forward(request, response);
    }
    
    /**
     * Returns the index of the first row with this radio label and flag "1"; a label with no such
     * row throws.
     */
    private int getCorrectID(String label) throws ServletException {
       for(int i=0;i<__data.length;i++) {
           if (__data[i][RADIO_LABEL].equals(label) && __data[i][CORRECT_INCORRECT].equals("1")) {
               return i;
           }
       }
       throw new ServletException("Label not found: " + label);
    }
    /**
     * Per-question result handed to the JSP through the answers attribute: choice label, value
     * text and whether it was right.
     */
    public static class TestAnswers {
        public String answer_label;
        public String answer_string;
        public boolean correct;
        public TestAnswers(String answerLabel, String answerString, boolean correct) {
            this.answer_label = answerLabel;
            this.answer_string = answerString;
            this.correct = correct;
        }
    }
    
    /**
     * GET requests are graded exactly like POST.
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doPost(request,response);
    }
    
    /*
     *        id                 label  ( label)     value   (incorrect/correct) 
     * 
     */
    final static String[][] __data =
     { {  "3483", "test_question_1",  "a)","-3","0"},
            {  "3484", "test_question_1",  "b)","-2","0"},
            {  "3485", "test_question_1",  "c)","0","0"},
            {  "3486", "test_question_1",  "d)","2","0"},
            {  "3487", "test_question_1",  "e)","3","1"},
            {  "3488", "test_question_2",  "a)","90","0"},
            {  "3489", "test_question_2",  "b)","115","1"},
            {  "3490", "test_question_2",  "c)","65","0"},
            {  "3491", "test_question_2",  "d)","120","0"},
            {  "3492", "test_question_2",  "e)","155","0"},
            {  "3493", "test_question_3",  "a)","-3","0"},
            {  "3494", "test_question_3",  "b)","5","1"},
            {  "3495", "test_question_3",  "c)","8","0"},
            {  "3496", "test_question_3",  "d)","15","0"},
            {  "3497", "test_question_3",  "e)","21","0"},
            {  "3498", "test_question_4",  "a)","y = -x - 1","0"},
            {  "3499", "test_question_4",  "b)","y = 1","0"},
            {  "3500", "test_question_4",  "c)","y = x - 1","1"},
            {  "3501", "test_question_4",  "d)","y = x + 1","0"},
            {  "3502", "test_question_4",  "e)","y = 2x - 1","0"},
            {  "3503", "test_question_5",  "a)","2 only","1"},
            {  "3504", "test_question_5",  "b)","2 and 4 only","0"},
            {  "3505", "test_question_5",  "c)","2 and 7 only","0"},
            {  "3506", "test_question_5",  "d)","10 and 11 only","0"},
            {  "3507", "test_question_5",  "e)","2, 4, 7, 10, and 11","0"},
            {  "3508", "test_question_6",  "a)","22","0"},
            {  "3509", "test_question_6",  "b)","34","0"},
            {  "3510", "test_question_6",  "c)","46","1"},
            {  "3511", "test_question_6",  "d)","53","0"},
            {  "3512", "test_question_6",  "e)","60","0"},
            {  "3520", "test_question_7",  "a)","x + 5","0"},
            {  "3521", "test_question_7",  "b)","2x + 2","0"},
            {  "3522", "test_question_7",  "c)","3x - 1","0"},
            {  "3523", "test_question_7",  "d)","4x - 3","1"},
            {  "3524", "test_question_7",  "e)","5x","0"} 
            };
    /**
     * Row count of the table: five choices for each of seven questions, 35 rows.
     */
    final static int __data_len = __data.length;
   
}
