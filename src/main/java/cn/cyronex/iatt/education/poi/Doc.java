/*
 * Converts a Word .doc file into one HTML file and a set of JPEG images in an output folder, doing
 * all the work in the constructor. Paragraphs are walked in order, and plain ones are written with
 * their alignment. A paragraph inside a table pulls the next table from the iterator, writes that
 * table whole and moves the index past the paragraphs it used. writeParagraphContent writes each
 * paragraph's runs, and writePicture writes the next image from the document's picture list, so
 * images are matched to picture runs by order. The open HTML stream and the picture counter are
 * shared by these steps.
 */
package cn.cyronex.iatt.education.poi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;

import cn.cyronex.iatt.main.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.model.PicturesTable;
import org.apache.poi.hwpf.usermodel.CharacterRun;
import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.hwpf.usermodel.Picture;
import org.apache.poi.hwpf.usermodel.Range;
import org.apache.poi.hwpf.usermodel.Table;
import org.apache.poi.hwpf.usermodel.TableCell;
import org.apache.poi.hwpf.usermodel.TableIterator;
import org.apache.poi.hwpf.usermodel.TableRow;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

public class Doc {
    TableIterator tableIterator;
    Range range;
    List pictures;
    String outputDir;
    PicturesTable picturesTable;
    FileOutputStream htmlStream;
    /**
     * Index of the next picture to write. It also names the image file, so images come out as
     * 0.jpg, 1.jpg and so on.
     */
    int pictureIndex = 0;
    public Doc(String inputFile, String outputDir, Handler handler) throws IOException {
        File outputFile = new File(outputDir);
        // The folder is cleared and rebuilt so that images and HTML from an earlier conversion
        // don't remain.
        if (outputFile.exists()){
            //如果文件夹已存在则删除
            Utils.deleteDir(outputFile);
        }
        outputFile.mkdirs();
        this.outputDir = outputDir;
        File inputWord = new File(inputFile);
        // The HTML file is always named tmp0.html in the output folder.
        File htmlFile = new File(outputDir + "/" + "tmp" + 0 + ".html");
        htmlFile.createNewFile();
        htmlStream = new FileOutputStream(htmlFile);
        HWPFDocument document = null;
        try {
            FileInputStream is = new FileInputStream(inputWord);
            POIFSFileSystem pfs = new POIFSFileSystem(is);
            document = new HWPFDocument(pfs);
        } catch (IOException e) {
            htmlStream.close();
            return;
        }
        range = document.getRange();
        picturesTable = document.getPicturesTable();
        pictures = document.getPicturesTable().getAllPictures();
        tableIterator = new TableIterator(range);
        htmlStream.write("<html><meta charset=\"utf-8\"><body>".getBytes());
        // 迭代文档中的段落
        int count = range.numParagraphs();//段落总数
        for (int i = 0; i < count; i++) {
            Paragraph par = range.getParagraph(i);
            // A table is written when its first paragraph is met. If the iterator has no table
            // left, the paragraph produces no output.
            if (par.isInTable()) {
                if (tableIterator.hasNext()) {
                    Table table = tableIterator.next();
                    //输出表格格式
                    if (par.getJustification() == 1) {
                        htmlStream.write("<table style=\"border-collapse:collapse\" border=1 bordercolor=\"black\" align = \"center\">".getBytes());
                    } else if (par.getJustification() == 2) {
                        htmlStream.write("<table style=\"border-collapse:collapse\" border=1 bordercolor=\"black\" align = \"right\">".getBytes());
                    } else {
                        htmlStream.write("<table style=\"border-collapse:collapse\" border=1 bordercolor=\"black\">".getBytes());
                    }
                    int rows = table.numRows();
                    for (int rowIter = 0; rowIter < rows; rowIter++) {
                        htmlStream.write("<tr>".getBytes());
                        TableRow row = table.getRow(rowIter);
                        int cells = row.numCells();
                        int rowParagraphs = row.numParagraphs();
                        // 处理表格内容
                        int cellParagraphs = 0;
                        for (int cellIter = 0; cellIter < cells; cellIter++) {
                            htmlStream.write("<td>".getBytes());
                            TableCell cell = row.getCell(cellIter);
                            // Cell paragraphs are read from the range starting at the current i,
                            // and i moves on with each one. With i at 10 and cells of 1 and 2
                            // paragraphs, the first cell writes paragraph 10 and the second writes
                            // 11 and 12, leaving i at 13.
                            int cellEnd = i + cell.numParagraphs();
                            cellParagraphs = cellParagraphs + cell.numParagraphs();
                            for (int k = i; k < cellEnd; k++) {
                                Paragraph paragraph = range.getParagraph(k);
                                htmlStream.write("<p>".getBytes());
                                writeParagraphContent(paragraph);
                                htmlStream.write("</p>".getBytes());
                                i++;
                            }
                            htmlStream.write("</td>".getBytes());
                        }
                        // 处理重叠单元格
                        int moreCellEnd = i + rowParagraphs;
                        int moreCell = i + cellParagraphs;
                        for (; moreCell < moreCellEnd; moreCell++)
                            i++;
                        htmlStream.write("</tr>".getBytes());
                    }
                    htmlStream.write("</table>".getBytes());
                    // i已指向表格后的第一段，抵消外层循环的i++，这一段才不会被跳过
                    i--;
                }
            } else {
                // 输出正文段落
                if (par.getJustification() == 1) {
                    htmlStream.write("<p align = \"center\">".getBytes());
                } else if (par.getJustification() == 2) {
                    htmlStream.write("<p align = \"right\">".getBytes());
                } else {
                    htmlStream.write("<p>".getBytes());
                }
                writeParagraphContent(par);
                htmlStream.write("</p>".getBytes());
            }
        }
        htmlStream.write("</body></html>".getBytes());
        htmlStream.close();
    }

    /**
     * Any exception is printed to standard output and swallowed, so the caller gets no sign that
     * the conversion failed.
     */
    public static void convert(String inputFile, String outputDir, Handler handler) {
        try {
            new Doc(inputFile, outputDir, handler);
        } catch (Exception e) {
            System.out.println("readAndWrite Exception:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 根据代码判定颜色
     */
    private String decideColor(int code) {
        // Maps a color code to a hex string. Codes outside 1 to 16 give "#000000".
        switch (code) {
            case 1:
                return "#000000";
            case 2:
                return "#0000FF";
            case 3:
                return "#00FF00";
            case 4:
                return "#00FF00";
            case 5:
                return "#FF0000";
            case 6:
                return "#FF0000";
            case 7:
                return "#FFFF00";
            case 8:
                return "#FFFFFF";
            case 9:
                return "#CCCCCC";
            case 10:
                return "#00FF00";
            case 11:
                return "#00FF00";
            case 12:
                return "#080808";
            case 13:
                return "#FFFF00";
            case 14:
                return "#FFFF00";
            case 15:
                return "#CCCCCC";
            case 16:
                return "#080808";
            default:
                return "#000000";
        }
    }

    /**
     * 根据实际大小判定文字大小
     */
    private int decideSize(int size) {
        // Maps the run's font size onto the HTML font sizes 1 to 7; for example, 24 gives 5. A
        // size of 0 or less gives the middle size 3.
        if (size >= 1 && size <= 8) {
            return 1;
        } else if (size >= 9 && size <= 11) {
            return 2;
        } else if (size >= 12 && size <= 14) {
            return 3;
        } else if (size >= 15 && size <= 19) {
            return 4;
        } else if (size >= 20 && size <= 29) {
            return 5;
        } else if (size >= 30 && size <= 39) {
            return 6;
        } else if (size >= 40) {
            return 7;
        }
        return 3;
    }


    /**
     * 输出html标签
     */
    private void writeParagraphContent(Paragraph paragraph) {
        final int runCount = paragraph.numCharacterRuns();
        // 段落首行缩进空格
        CharacterRun ch = paragraph.getCharacterRun(0);
        if (ch != null) {
            // Integer division gives the number of indent units, and each unit is written as six
            // spaces. An indent of 480 with font size 24 gives 480/240 = 2, so 12 spaces. An
            // indent smaller than ten times the font size gives no spaces. A font size of 0 throws
            // ArithmeticException, which is not caught here.
            int number = paragraph.getFirstLineIndent() / (ch.getFontSize() * 10) * 6;
            for (int i = 0; i < number; i++) {
                try {
                    htmlStream.write("&nbsp".getBytes());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        for (int k = 0; k < runCount; k++) {
            // 图像处理
            CharacterRun run = paragraph.getCharacterRun(k);
            // A picture run does not say which picture it holds, so the next one in the list is
            // written. Picture runs past the end of the list write nothing.
            if (picturesTable.hasPicture(run)) {
                if (pictureIndex < pictures.size()) {
                    writePicture();
                }
            } else {
                // 输出字符
                try {
                    String string = run.text();
                    String code = "<font size=\"" + decideSize(run.getFontSize()) + "\" color=\"" + decideColor(run.getColor()) + "\">";
                    htmlStream.write(code.getBytes());
                    if (run.isBold()) {
                        htmlStream.write("<b>".getBytes());
                    }
                    if (run.isItalic()) {
                        htmlStream.write("<i>".getBytes());
                    }
                    // Runs holding HYPERLINK, PAGEREF or TOC field text keep their font tags but
                    // lose their text, so field instructions don't show in the page.
                    if (string.contains("HYPERLINK") || string.contains("PAGEREF") || string.contains("TOC")) {
                        htmlStream.write("".getBytes());
                    } else {
                        // Text is HTML-escaped so that characters such as < and & show as text.
                        htmlStream.write(TextUtils.htmlEncode(string).getBytes());
                    }
                    if (run.isBold()) {
                        htmlStream.write("</b>".getBytes());
                    }
                    if (run.isItalic()) {
                        htmlStream.write("</i>".getBytes());
                    }
                    htmlStream.write("</font>".getBytes());
                    htmlStream.write("</font>".getBytes());
                } catch (Exception e) {
                    System.out.println("Write File Exception");
                }
            }
        }
    }

    /**
     * 图像输出
     */
    private void writePicture() {
        Picture picture = (Picture) pictures.get(pictureIndex);
        byte byte_array[] = picture.getContent();
        // decodeByteArray returns null for bytes it can't decode. The compress call then throws,
        // the catch reports it, and the img tag is still written.
        Bitmap bMap = BitmapFactory.decodeByteArray(byte_array, 0, byte_array.length);
        String PictureName = outputDir + "/" + pictureIndex + ".jpg";
        // The index moves on before the file is written, so a failed write does not shift the
        // names of later pictures.
        ++pictureIndex;
        File file = new File(PictureName);
        try {
            FileOutputStream Pictureout = new FileOutputStream(file);
            bMap.compress(Bitmap.CompressFormat.JPEG, 50, Pictureout);
            Pictureout.flush();
            Pictureout.close();
        } catch (Exception e) {
            System.out.println("outputPicture Exception");
        }
        try {
            // The src repeats the output folder path given to the constructor rather than just the
            // file name.
            String string = "<img src=\"" + PictureName + "\">";
            htmlStream.write(string.getBytes());
        } catch (Exception e) {
            System.out.println("output Exception");
        }
    }
}
