/*
 * Walks a root folder given on the command line into matching PM, DataLog and date subfolders, and
 * parses each log file found there into one MongoDB document per measured attribute in the
 * "fullData" collection. Header lines supply the recipe, interruption flag, start and end times
 * and per-channel sample counts, and the block after "HistoricalData:" supplies attribute names,
 * units and tab-separated time/value rows. The rows are buffered into a fixed-size grid, and each
 * attribute's document is then built from the first sampleCount cells of its column, with times
 * divided by 1000.
 */
package valmetor;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.MongoClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AllFlatAttributes {

	public static void main(String[] args) throws IOException {
		// args[0] must be the root folder path; with no argument this throws
		// ArrayIndexOutOfBoundsException.
		listFilesForFolder(new File(args[0]));
	}

	public static void listFilesForFolder(final File folder) throws UnknownHostException {
		MongoClient mongoClient = new MongoClient( "localhost" , 27017 );
		DB db = mongoClient.getDB( "cmpedb" );
		DBCollection fullDataCollection = db.getCollection("fullData");
		// One reader variable is shared by every file iteration; the finally block below closes it
		// after each file.
		BufferedReader reader = null; 

		for (final File pmFolder : folder.listFiles()) {
			if (pmFolder.getName().equalsIgnoreCase("PM1")||pmFolder.getName().equalsIgnoreCase("PM2")||
					pmFolder.getName().equalsIgnoreCase("PM3")||pmFolder.getName().equalsIgnoreCase("PM4")) {


				for(final File logTypeFolder : pmFolder.listFiles()) {
					if(logTypeFolder.getName().equalsIgnoreCase("DataLog")) {
						for(final File dateFolder : logTypeFolder.listFiles()) {
							if ((dateFolder.getName().equalsIgnoreCase("2015-08-14")) ||
									(dateFolder.getName().equalsIgnoreCase("2015-08-15")) ||
									(dateFolder.getName().equalsIgnoreCase("2015-08-16")) ||
									(dateFolder.getName().equalsIgnoreCase("2015-08-17"))) {

								final String date;
								final String pm;
								final String logType;
								date = dateFolder.getName();
								pm = pmFolder.getName();
								logType = logTypeFolder.getName();
								// Declared per date folder, not per file, so a file without a
								// Recipe, Start or Process Interrupted line inherits the value
								// from an earlier file in the same folder.
								String recipe = null, process_interrupted = null, start_time = null, end_time = null;
								for(final File logFile : dateFolder.listFiles()) {

									try {
										reader = new BufferedReader(new FileReader(folder.getPath() + "/"+pmFolder.getName()+"/"+logTypeFolder.getName()+"/"+dateFolder.getName()+"/"+logFile.getName()));
										String line = null; 
										HashMap<String, Integer> sampleCounts = new HashMap<String, Integer>();
										String[] measured = null;
										String[] measuredUnits = null;
										// Fixed grid of 30000 rows by 1000 attribute columns; cell
										// [row][attr] holds "time,value" for that attribute.
										String[][] arrData = new String[30000][1000];

										int i = 0;
										int j = 0;

										while ((line = reader.readLine()) != null) 
										{
											if(line.contains("Recipe:")) {
												String[] strSplit = line.split(": ");
												// Keeps the text after the last ": " on the line.
												recipe = strSplit[strSplit.length - 1];
												
											}
											if(line.contains("Process Interrupted:")) {
												String[] strSplit = line.split("\\t");
												process_interrupted = strSplit[1];
											}
											if(line.contains("Start:")) {
												String[] strSplit = line.split("\\t");
												// Takes the text inside the parentheses of the first
												// and second tab fields as start and end time.
												start_time = strSplit[0].substring(strSplit[0].indexOf("(")+1, strSplit[0].indexOf(")"));
												end_time = strSplit[1].substring(strSplit[1].indexOf("(")+1, strSplit[1].indexOf(")"));
											}
											// Excludes header lines that merely contain "Channel"
											// as part of another word or the data section title.
											if (line.contains("Channel ") && !line.contains("Channel Data:")  && !line.contains("OESChannel") && !line.contains("SignalChannel")) {
												String[] strSplit = line.split("\\t");
												String strSamples= strSplit[4].split(" ")[0];
												// Maps the channel name in tab field 2 to the first
												// space-separated token of field 4, parsed as the
												// sample count; a non-numeric token throws
												// NumberFormatException.
												sampleCounts.put(strSplit[2],Integer.parseInt(strSamples));
											}

											// The inner loop below reads to end of file, so the
											// historical block must be the last section of the
											// file.
											if (line.contains("HistoricalData:")){
												j=0;
												line = reader.readLine();
												measured = line.split("\\t");
												line = reader.readLine();
												String [] uom_str = line.split("\\t");
												measuredUnits = new String[uom_str.length];

												// units sit in every second column
												for(int tmpidx = 0; tmpidx < uom_str.length; tmpidx++) {
													// Odd columns hold the units: a units line split
													// into four fields stores fields 1 and 3 into
													// measuredUnits[0] and [1].
													if (tmpidx % 2 == 1) {
														measuredUnits[j++] = uom_str[tmpidx].replaceAll(" ", "");
													}
												}
												i=0;
												while ((line = reader.readLine()) != null) 
												{
													String[] strSplit = line.split("\\t");
													j=0;
													// columns come in time/value pairs
													for(int tmpidx = 0; tmpidx < strSplit.length; tmpidx++) {	
														// A "---" cell leaves its grid cell null, but j
														// still advances, so later pairs keep their column
														// position.
														if(!strSplit[tmpidx].replaceAll(" ", "").equalsIgnoreCase("---")){
															// Row "t0\tv0\tt1\tv1" gives arrData[i][0] = "t0,v0"
															// and arrData[i][1] = "t1,v1", with spaces removed.
															arrData[i][j]=strSplit[tmpidx].replaceAll(" ", "")+","+strSplit[tmpidx+1].replaceAll(" ", "");
														}
														j++;
														tmpidx++;
													}
													i++;
												}
											}
										}

										//Build one Mongo document per attribute and insert it
										System.out.println("Json prep started for: "+logFile.getName());
										BasicDBObject historicalMetaData = new BasicDBObject();
										BasicDBObject historicalMetaDataValuesPreprocessed = new BasicDBObject();

										// The null check skips document building for files that
										// have no HistoricalData section.
										for(int tmpidx=0;measured!=null && tmpidx<measured.length;tmpidx++)
										{
											// The header name must match a channel name recorded
											// earlier, since the count comes from that map.
											int sampleCount=sampleCounts.get(measured[tmpidx]);
											historicalMetaData = new BasicDBObject();
											historicalMetaData.put("Date", date);
											historicalMetaData.put("PM", pm);
											historicalMetaData.put("logType", logType);
											historicalMetaData.put("fileName", logFile.getName());
											historicalMetaData.put("Recipe", recipe);
											historicalMetaData.put("Process_interrupted", process_interrupted);
											historicalMetaData.put("Start_time", start_time);
											historicalMetaData.put("End_time", end_time);
											List<BasicDBObject> historicalMetaDataValues = new ArrayList<BasicDBObject>();

											for(int iter=0;iter<sampleCount;iter++)
											{
												String valS = arrData[iter][tmpidx];
												
												String[] strSplit = valS.split(",");

												Double valFinal = Double.parseDouble(strSplit[0]);
												// The time is divided by 1000, so "1500" is stored
												// as "1.5".
												valFinal = valFinal/1000;
												strSplit[0] = valFinal.toString();

												if(iter<sampleCount-1)
												{	
													historicalMetaDataValuesPreprocessed = new BasicDBObject();
													historicalMetaDataValuesPreprocessed.put("Time", strSplit[0]);
													historicalMetaDataValuesPreprocessed.put("Value", strSplit[1]);
													historicalMetaDataValues.add(historicalMetaDataValuesPreprocessed);
												}
												else
												{
													historicalMetaDataValuesPreprocessed = new BasicDBObject();
													historicalMetaDataValuesPreprocessed.put("Time", strSplit[0]);
													historicalMetaDataValuesPreprocessed.put("Value", strSplit[1]);
													historicalMetaDataValues.add(historicalMetaDataValuesPreprocessed);
												}	
											}

											historicalMetaData.put("Attribute", measured[tmpidx]);
											historicalMetaData.put("Unit", measuredUnits[tmpidx]);
											historicalMetaData.put("Values", historicalMetaDataValues);
											// Each attribute becomes its own document, carrying
											// copies of the file-level metadata.
											fullDataCollection.insert(historicalMetaData);
										}
										System.out.println(pm+" : inserted data in mongo for: "+logFile.getName());
									} catch (IOException e) {
										e.printStackTrace();
									} finally {
										try {
											if (reader != null)
												reader.close();
										} catch (IOException ex) {
											ex.printStackTrace();
										}
									}

								}

							}
						}
					}
				}
			}
		}
	}
}
