/*
 * Writes solutions into a directory tree, with one subdirectory per solution index. exportTo
 * queries SOLUTIONS, left-joined to SOLUTION_DYNAMIC, under a WHERE fragment given by the caller.
 * For each row it writes the solution XML as HMSol.xml and copies that solution's image directory
 * into the same subdirectory. It also writes any non-empty tutor_define beside it as
 * HMSol_define.xml. A failure on one solution is logged and the loop moves on, while a failure
 * outside the loop aborts with BelroRiaException; main parses command-line options and runs the
 * export.
 */
package belroria;

import belroria.solution.Solution;
import belroria.solution.SolutionIndexManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetRow;
import sb.datasource.DataSource;
import sb.datasource.DataSourceManager;
import sb.logger.SbLogger;
import sb.logger.SbLoggerListenerImplVerbose;
import sb.util.SbException;
import sb.util.SbFile;
import sb.util.SbMessage;
import sb.util.SbStreamCopier;

public class BelroRiaDatabaseExport {
    public BelroRiaDatabaseExport() {
    }

    public void exportTo(String sExportTo, String sWhereClause) throws BelroRiaException {
        try {
            String sImageBaseDir = BelroRiaProperties.getInstance().getSoulutionImageDir();

            File fileExport = new File(sExportTo);
            fileExport.mkdir();
            System.out.println("Output directory: " + fileExport.getCanonicalPath());
            String sBelroRiaDS = BelroRiaProperties.getInstance().getDataSource();
            DataSource source = DataSourceManager.getInstance().getDataSource(sBelroRiaDS);

            // A null restriction becomes the always-true 1 = 1, so every solution row is selected.
            if (sWhereClause == null)
                sWhereClause = "1 = 1";

            // The fragment is appended verbatim after WHERE. LEFT JOIN keeps solutions that have
            // no dynamic row, so tutor_define can come back empty for them.
            String sQuery = "SELECT s.PROBLEMINDEX, d.tutor_define FROM SOLUTIONS s LEFT JOIN SOLUTION_DYNAMIC d on d.pid = s.problemindex WHERE " + sWhereClause;
            SbLogger.postMessage("Exporting to: " + sExportTo + " Restriction: " + sWhereClause);
            SbRecordSet rsSols = source.getSbDBConnection().createRecordSet("", sQuery);
            for (int iSol = 0; iSol < rsSols.getTotalRowCount(); iSol++) {
                SbRecordSetRow rowSol = rsSols.getRow(iSol);
                String sSolIndex = rowSol.getString("problemindex");
                String sSolXML = SolutionIndexManager.getInstance().getSolutionXML(sSolIndex);
                String sSolDefine = rowSol.getString("tutor_define");
                try {
                    // The loaded Solution is needed for getID().getSolutionPath(), which locates
                    // the image source directory.
                    Solution solution = SolutionManager.getSolution(source.getSbDBConnection().getConnection(),
                            sSolIndex, true);
                    File fileSolution = new File(fileExport, sSolIndex);
                    fileSolution.mkdir();
                    File fileSolXML = new File(fileSolution, "HMSol.xml");
                    SbFile sbFile = new SbFile(fileSolXML);
                    sbFile.setFileContents(sSolXML);

                    sbFile.writeFileOut();
                    // Copy over the needed image dirs
                    String sImageDir = sImageBaseDir + "/" + solution.getID().getSolutionPath() + "/" + sSolIndex;
                    File fileFrom = new File(sImageDir);
                    // A missing image directory is only logged; HMSol.xml has already been written
                    // and the define step still runs.
                    if (!fileFrom.exists())
                        SbLogger.postMessage("Solution Dir does not exist!: " + fileFrom.toString());
                    else
                        this.copyAllFiles(fileFrom, fileSolution);

                    if (sSolDefine != null && sSolDefine.length() > 0)
                        exportSolutionDefine(fileSolXML, sSolDefine);
                }
                catch (Exception e) {
                    SbLogger.postMessage("Could not export solution '" + sSolIndex + "'", "export", e);
                }
            }
            SbMessage.println("Export Complete!!");
        }
        catch (Exception e) {
            throw new BelroRiaException(e, "Error exporting database");
        }
    }

    private void exportSolutionDefine(File fileSolXml, String soluitionDefine) throws Exception {
        SbFile sbFile = new SbFile(new File(fileSolXml.getParentFile(), "HMSol_define.xml"));
        sbFile.setFileContents(soluitionDefine);

        sbFile.writeFileOut();

    }

    /**
     * Mirrors fileFrom into fileTo recursively: each subdirectory is created and descended into,
     * then every entry is handed to copyFile. A failure copying one entry is printed and skipped.
     * Any other error, such as listFiles returning null for an unreadable directory, is wrapped in
     * SbException.
     */
    private void copyAllFiles(File fileFrom, File fileTo) throws SbException {
        try {
            File[] fileKids = fileFrom.listFiles();
            for (int iKid = 0; iKid < fileKids.length; iKid++) {
                File fileKid = fileKids[iKid];
                String sFileName = fileKid.getName();
                String sSource = fileKid.getCanonicalPath();
                String sFileDest = fileTo.toString() + "/" + sFileName;
                File fileDest = new File(sFileDest);
                if (!fileDest.getParentFile().exists())
                    fileDest.getParentFile().mkdirs();

                // After the recursion, a directory entry also reaches copyFile below, which for a
                // directory only calls mkdir on the existing destination.
                if (fileKid.isDirectory()) {
                    System.out.println("making directory: " + fileDest);
                    fileDest.mkdir();
                    this.copyAllFiles(fileKid, fileDest);
                }

                try {
                    this.copyFile(sSource, sFileDest);
                }
                catch (Exception e1) {
                    e1.printStackTrace();
                    continue;
                }

            }
        }
        catch (Exception e) {
            throw new SbException(e, "Error copying all files: " + fileFrom.getPath());
        }
    }

    /**
     * Copies one file byte for byte through SbStreamCopier, creating missing parent directories
     * first; a directory source only creates the destination directory. The missing-source
     * SbException is rethrown unchanged, while any other failure is wrapped with both paths.
     */
    public static void copyFile(String sSourceFile, String sDestFile) throws SbException {
        try {
            File fileSource = new File(sSourceFile);
            if (!fileSource.exists())
                throw new SbException("Source '" + sSourceFile + "' does not exist");

            File fileDest = new File(sDestFile);
            if (!fileDest.getParentFile().exists())
                fileDest.getParentFile().mkdirs();
            if (fileSource.isDirectory()) {
                System.out.println("making directory: " + fileDest);
                fileDest.mkdir();
            }
            else {
                FileInputStream fis = new FileInputStream(fileSource);
                FileOutputStream fos = new FileOutputStream(fileDest);
                try {
                    SbStreamCopier.copy(fis, fos);
                }
                finally {
                    fis.close();
                    fos.close();
                }
            }
        }
        catch (SbException se) {
            throw se;
        }
        catch (Exception e) {
            throw new SbException(e, "Error copying: " + sSourceFile + " to " + sDestFile);
        }
    }

    /**
     * -d sets the output directory, -where sets a raw WHERE fragment and -book builds a BOOKTITLE
     * like pattern; whichever of -where and -book comes last wins. Any other argument throws,
     * which prints the usage line.
     */
    public static void main(String[] args) {
        try {
            SbLogger.addLogListener(new SbLoggerListenerImplVerbose(null));
            String sExportTo = "hotmathexport";
            String sWhere = "BOOKTITLE like '%'";

            for (int i = 0; i < args.length; i++) {
                // args[++i] consumes the option's value. An option given last with no value throws
                // ArrayIndexOutOfBoundsException, which the catch below reports with the usage
                // text.
                if (args[i].equals("-d"))
                    sExportTo = args[++i];
                else if (args[i].equals("-where"))
                    sWhere = args[++i];
                else if (args[i].equals("-book"))
                    sWhere = "BOOKTITLE like '" + args[++i] + "'";
                else
                    throw new SbException("Unknown option: " + args[i]);
            }

            BelroRiaProperties.getInstance();

            BelroRiaDatabaseExport dbExport = new BelroRiaDatabaseExport();
            dbExport.exportTo(sExportTo, sWhere);

            SbLogger.postMessage("Complete!");
            System.exit(0);
        }
        catch (Exception e) {
            SbMessage.println(e, "Usage: -d OutputDir -book BookToExport%");
        }
    }
}
