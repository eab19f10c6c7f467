<%-- Flushes the program's caches (SolutionManager.flushCache: solutions, books, templates, every Flushable); called by action.BelroRia_FlushServer --%>
<%@ page contentType="text/plain" import="belroria.SolutionManager" %><% SolutionManager.flushCache(); %>Belroria cache flushed
